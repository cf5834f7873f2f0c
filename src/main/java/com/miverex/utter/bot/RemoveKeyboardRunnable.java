package com.miverex.utter.bot;

/**
 * Only removes the bot keyboard when run.
 */
class RemoveKeyboardRunnable implements Runnable
{
    final BotDescriptionFormatter manager;

    RemoveKeyboardRunnable(BotDescriptionFormatter manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.removeKeyboard();
    }
}
