/*
 * Mutable message object that pairs an action name with an optional payload entity and two int
 * arguments. Every setter returns the same instance, so calls can be chained, e.g. new
 * EventBusMessage(ACTION_GETFILE).setArg1(2).
 */
package com.renbevo.transassist.bean;

public class EventBusMessage {
    /**
     * Action names; each constant's value equals its own field name.
     */
    public static final String ACTION_UPLOADED = "ACTION_UPLOADED";
    public static final String ACTION_DOWNLOADED = "ACTION_DOWNLOADED";
    public static final String ACTION_GETFILE = "ACTION_GETFILE";
    private String actionName;
    private Object entity;
    /**
     * Both default to 0 until set, so a reader cannot tell an unset argument from an explicit 0.
     */
    private int arg1,arg2;

    public EventBusMessage() {
    }

    public EventBusMessage(String actionName) {
        this.actionName = actionName;
    }

    public EventBusMessage(String actionName, Object entity) {
        this.actionName = actionName;
        this.entity = entity;
    }

    public String getActionName() {
        return actionName;
    }

    public EventBusMessage setActionName(String actionName) {
        this.actionName = actionName;
        return this;
    }

    public Object getEntity() {
        return entity;
    }

    public EventBusMessage setEntity(Object entity) {
        this.entity = entity;
        return this;
    }

    public int getArg1() {
        return arg1;
    }

    public EventBusMessage setArg1(int arg1) {
        this.arg1 = arg1;
        return this;
    }

    public int getArg2() {
        return arg2;
    }

    public EventBusMessage setArg2(int arg2) {
        this.arg2 = arg2;
        return this;
    }
}
