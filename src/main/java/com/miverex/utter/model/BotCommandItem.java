/*
 * Pairs one bot command with the UserInfo of the bot that offers it; both are fixed at
 * construction.
 */
package com.miverex.utter.model;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A row of the bot-command list: the command and the bot offering it.
 */
public class BotCommandItem {
    public final TdApi.BotCommand command;
    public final UserInfo entry;

    public BotCommandItem(TdApi.BotCommand command, UserInfo entry) {
        this.command = command;
        this.entry = entry;
    }
}
