/*
 * A mutable user record: the user, display name, initials and bot info.
 */
package com.miverex.utter.model;

import org.drinkless.td.libcore.telegram.TdApi;

public class UserInfo {
    public TdApi.User user;
    public String fullName;
    public String initials;
    public TdApi.BotInfo botInfo;
}
