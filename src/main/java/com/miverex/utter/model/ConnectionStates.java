/*
 * Holds the connection state as an immutable text, with one shared current value.
 */
package com.miverex.utter.model;

import com.miverex.utter.App;
import com.miverex.utter.R;

/**
 * The client's connection state; current is the last one reported (the app name until then).
 */
public class ConnectionStates {
    /**
     * This is volatile, so a state set on one thread is seen by readers on others. It is
     * initialised when the class loads, so App's context must exist by then.
     */
    public static volatile ConnectionStates current = new ConnectionStates(App.getContext().getString(R.string.app_name));

    public final String text;

    public ConnectionStates(String text) {
        this.text = text;
    }
}
