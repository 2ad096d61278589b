/*
 * Empty class; an instance carries no data beyond its own type.
 */
package com.tallelio.event;

public class BalanceEvent{
}
