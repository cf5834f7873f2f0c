/*
 * Maps connection-state updates from UpdateHandler to a toolbar title. setState picks a string
 * resource by the state's constructor, stores the text in the shared ConnectionStates.current and
 * then notifies observers with that same text.
 */
package com.miverex.utter.bot;

import com.miverex.utter.App;
import com.miverex.utter.R;
import com.miverex.utter.model.ConnectionStates;
import com.miverex.utter.model.UpdateEvent;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Tells observers the connection state as event 5, with the text the toolbar shows: the app's name
 * once ready.
 */
public class StateNotifier extends RequestCallback {
    private static final StateNotifier instance = new StateNotifier();

    public static StateNotifier getInstance() {
        return instance;
    }

    void setState(TdApi.ConnectionState state) {
        int text;
        switch (state.getConstructor()) {
            case TdApi.ConnectionStateWaitingForNetwork.CONSTRUCTOR:
                text = R.string.waiting_for_network;
                break;
            case TdApi.ConnectionStateConnecting.CONSTRUCTOR:
                text = R.string.connecting;
                break;
            case TdApi.ConnectionStateUpdating.CONSTRUCTOR:
                text = R.string.updating;
                break;
            // Every other state, ready included, shows the app's name.
            default:
                text = R.string.app_name;
        }
        // Stored before notifying, so an observer reading ConnectionStates.current gets the new
        // text.
        ConnectionStates.current = new ConnectionStates(App.getContext().getString(text));
        notifyObservers(new UpdateEvent(5, ConnectionStates.current.text));
    }
}
