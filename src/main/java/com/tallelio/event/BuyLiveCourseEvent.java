/*
 * Empty class whose instances carry nothing except their type.
 */
package com.tallelio.event;

public class BuyLiveCourseEvent {
}
