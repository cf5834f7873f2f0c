/*
 * Wraps BotManager.removeKeyboard in a Runnable so it can be posted or scheduled to run later,
 * holding no other state.
 */
package com.miverex.utter.bot;

/**
 * Only removes the bot keyboard when run.
 */
class RemoveKeyboardRunnable implements Runnable
{
    final BotManager manager;

    RemoveKeyboardRunnable(BotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.removeKeyboard();
    }
}
