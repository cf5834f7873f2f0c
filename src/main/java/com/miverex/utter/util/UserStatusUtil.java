/*
 * Delegates status formatting to ChatUtils, passing the status through unchanged.
 */
package com.miverex.utter.util;

import org.drinkless.td.libcore.telegram.TdApi;

public final class UserStatusUtil {
    public static CharSequence formatStatus(TdApi.UserStatus status) {
        return ChatUtils.formatStatus(status);
    }
}
