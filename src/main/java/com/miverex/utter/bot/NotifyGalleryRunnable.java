/*
 * Runs on the UI thread after a gallery copy and notifies the capture manager's observers with
 * UpdateEvent(3, null).
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.UpdateEvent;

class NotifyGalleryRunnable implements Runnable {
    final AddToGalleryRunnable parent;

    NotifyGalleryRunnable(AddToGalleryRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.notifyObservers(new UpdateEvent(3, null));
    }
}
