/*
 * An immutable payload handed to Observer.update: the integer code tells receivers how to read the
 * untyped data. For example, AudioPlayer sends code 50 with an Object[].
 */
package com.miverex.utter.model;

/**
 * What observers receive: an event code and its data.
 */
public class UpdateEvent {
    private final int code;
    private final Object data;

    public UpdateEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
