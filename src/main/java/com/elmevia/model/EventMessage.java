/*
 * Immutable pair of an int message code and an untyped payload object.
 */
package com.elmevia.model;

/**
 * 事件消息
 */
public class EventMessage {

    public final int what;
    public final Object obj;

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
