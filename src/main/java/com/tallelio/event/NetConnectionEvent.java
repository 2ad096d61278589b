/*
 * Empty class; an instance holds no fields, only its type.
 */
package com.tallelio.event;

public class NetConnectionEvent{
}
