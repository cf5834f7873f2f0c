/*
 * A single shared instance hands the profile dialogs the chat that ActiveChatHolder reports as
 * current, and pauses the shared VoiceController when a chat is left.
 */
package com.miverex.utter.bot;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.service.VoiceController;

/**
 * App-wide state around the chat being opened: the current chat for the profile dialogs, and what
 * must stop before another chat opens.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public ChatEntry getCurrentChat() {
        // The holder is read on each call, so nothing is cached here.
        return ActiveChatHolder.getCurrentChat();
    }

    /**
     * A voice message of the chat left behind stops playing.
     */
    public void prepareForChat() {
        VoiceController.getInstance().pause();
    }
}
