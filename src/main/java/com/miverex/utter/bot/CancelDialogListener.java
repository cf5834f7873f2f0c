/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package com.miverex.utter.bot;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final ActiveChatHolder owner;

    CancelDialogListener(final ActiveChatHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
