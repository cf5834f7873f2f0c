/*
 * Callback EmojiPopup calls with the view of the pressed backspace tab.
 */
package com.miverex.emojicon;

import android.view.View;

public interface OnBackspaceClickListener {
    void onBackspaceClicked(View view);
}
