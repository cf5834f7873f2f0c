/*
 * Shared base for the client's reply handlers and the app's observable singletons. One Client
 * lives in a static field, made lazily by init() with UpdateHandler taking its updates, and every
 * request goes through getClient(). Subclasses override onResult, and the changed flag is kept set
 * so notifyObservers always reaches observers.
 */
package com.miverex.utter.bot;

import com.miverex.utter.App;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

import java.util.Observable;

/**
 * Base of every reply handler and of the observable controllers. Replies arrive in onResult on the
 * client's own thread.
 */
public class RequestCallback extends Observable implements Client.ResultHandler {
    /**
     * volatile so the double-checked locking in init() never publishes a partly built client.
     */
    private static volatile Client client;

    /**
     * Called by every screen; only the first call makes the client, with UpdateHandler receiving
     * the updates.
     */
    public static void init() {
        if (client == null) {
            synchronized (RequestCallback.class) {
                if (client == null) {
                    // The library is given the app's files directory as its storage directory.
                    client = Client.create(UpdateHandler.getInstance(), App.getContext().getFilesDir().getAbsolutePath());
                }
            }
        }
    }

    public static Client getClient() {
        init();
        return client;
    }

    /**
     * Empty by default, so a plain instance drops its reply.
     */
    @Override
    public void onResult(TdApi.TLObject object, int id) {
    }

    /**
     * So notifyObservers reaches observers without a prior setChanged.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    {
        // Sets Observable's own changed field once per instance; clearChanged below keeps it from
        // being reset.
        setChanged();
    }

    /**
     * Stays changed: the JVM's notifyObservers reads the flag itself, not hasChanged().
     */
    @Override
    protected void clearChanged() {
    }
}
