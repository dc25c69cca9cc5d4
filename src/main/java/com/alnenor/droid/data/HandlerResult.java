package com.alnenor.droid.data;

/** A result and the object it is for, carried in Message.obj. */
public class HandlerResult {

    public final Object caller;
    public final Object result;

    private HandlerResult(Object caller, Object result) {
        this.caller = caller;
        this.result = result;
    }

    public static HandlerResult make(Object caller, Object result) {
        return new HandlerResult(caller, result);
    }
}
