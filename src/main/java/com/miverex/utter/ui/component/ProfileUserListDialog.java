/*
 * Handles a long click on a member of the current chat. processLongClick checks whether the
 * current user may remove that member and, if so, shows a one-item dialog whose choice asks
 * ActiveChatHolder to remove them. pendingUser carries the member from processLongClick to the
 * dialog's click handler.
 */
package com.miverex.utter.ui.component;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.R;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.AppManager;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.ContactItem;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

public class ProfileUserListDialog {
    static final String TAG = ProfileUserListDialog.class.getSimpleName();

    /**
     * Set in processLongClick just after the dialog is shown; it is read when the dialog item is
     * tapped.
     */
    ContactItem pendingUser;

    private void showRemoveDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(new String[] {
                Fonts.getString(R.string.remove_user)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(pendingUser != null) {
                    try {
                        AppManager gm = AppManager.getInstance();
                        ChatEntry group = gm.getCurrentChat();
                        ActiveChatHolder ach = ActiveChatHolder.getInstance();

                        // The result callback is empty, so the removal's outcome is not acted on
                        // here.
                        ach.removeUser(group.chat.id, pendingUser.participant.user.id, new RequestCallback() {
                            @Override
                            public void onResult(TdApi.TLObject tlObject, int requestId) {

                            }
                        });
                    } catch (Exception e) {
                        // A failure while removing is logged and reported; the dialog closes with
                        // no message to the user.
                        Log.e(TAG, "onClick", e); Crashlytics.logException(e);
                    }
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    public boolean processLongClick(Context context, ContactItem item) {
        boolean result = false;

        try {
            AppManager gm = AppManager.getInstance();
            ChatEntry group = gm.getCurrentChat();
            AccountManager am = AccountManager.getInstance();

            // Never allowed on oneself; otherwise the current user must have invited the member or
            // be the group admin: current user 7 may remove member 9 invited by 7.
            if((item.participant.user.id != am.getCurrentUserId().intValue()) && (item.participant.inviterId == am.getCurrentUserId().intValue() || group.groupFull.adminId == am.getCurrentUserId().intValue())) {
                showRemoveDialog(context);
                pendingUser = item;
                result = true;
            }
        } catch (Exception e) {
            // Any exception in the check is logged and the method returns false.
            Log.e(TAG, "processLongClick", e); Crashlytics.logException(e);
        }

        // True tells the caller the long click was consumed.
        return result;
    }
}
