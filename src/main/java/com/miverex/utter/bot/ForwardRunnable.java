package com.miverex.utter.bot;

/**
 * Only removes the bot keyboard when run.
 */
class ForwardRunnable implements Runnable
{
    final BotDescriptionFormatter manager;

    ForwardRunnable(BotDescriptionFormatter manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.removeKeyboard();
    }
}
