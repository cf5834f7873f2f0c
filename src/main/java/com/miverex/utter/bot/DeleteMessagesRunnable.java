package com.miverex.utter.bot;

class DeleteMessagesRunnable implements Runnable {

    final DeleteMessagesCallback callback;

    DeleteMessagesRunnable(final DeleteMessagesCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads ids and chatId from the callback, so both are the values captured when the request was
     * sent.
     */
    @Override
    public void run() {
        callback.owner.deleteMessages(callback.ids, callback.chatId);
    }
}
