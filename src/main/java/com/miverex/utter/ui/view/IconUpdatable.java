/*
 * Receives an icon drawable once it is loaded; DialogView copies its bitmap into its avatar.
 */
package com.miverex.utter.ui.view;

import com.miverex.utter.ui.drawable.IconDrawable;

public interface IconUpdatable {
    void updateIcon(IconDrawable iconDrawable, boolean toAlpha, boolean... notConsumeRequest);
}
