/*
 * Converts dp and sp to whole pixels using the system display metrics and exposes the results as
 * constants grouped by the views that lay out with them. Every value is fixed when the class loads
 * and read as a plain int from then on.
 */
package com.miverex.utter;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Pixel sizes of the views that lay themselves out in code, from dp (text sizes from sp). They are
 * computed from the display in this class's static initializer, so they hold real values before
 * any view class reads them in its own static initializer.
 */
public final class Dimens {
    /**
     * Declared first: static fields initialize in text order, so every dp and sp call below needs
     * metrics already set; moved lower, those calls would throw NullPointerException.
     */
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Rounds to the nearest pixel, halves up: dp(3) at density 1.5 is 4.5 + 0.5, so 5.
     */
    public static int dp(float value) {
        return (int) (value * metrics.density + 0.5f);
    }

    /**
     * scaledDensity follows the user's font size setting as it stood when the class loaded; a
     * later change does not reach these fields.
     */
    private static int sp(float value) {
        return (int) (value * metrics.scaledDensity + 0.5f);
    }

    // Chat list row (DialogView)
    public static final int chatItemHeight = dp(72), chatPadding = dp(14), chatSmallSpacing = dp(6),
            statusIconTop = dp(17), notSentIconTop = dp(16), statusIconMargin = dp(4),
            badgeSize = dp(22), badgeCharWidth = dp(7), pinnedIconSize = dp(16), muteIconTop = dp(18),
            dividerSize = dp(1), titleTopPadding = dp(10), titleLeftOffset = dp(4),
            dateTextSize = sp(13), titleTextSize = sp(16), messageTextSize = sp(15), unreadTextSize = sp(13);

    // Message rows (AbstractMsgView, VoiceMsgView)
    public static final int chatNameTextSize = sp(15), chatDateTextSize = sp(13), chatNameMargin = dp(8),
            chatMinHeight = dp(56), chatMinForwardHeight = dp(96), chatRightPadding = dp(12),
            chatLineSpacing = dp(4), chatBlockSpacing = dp(4), chatStatusTop = dp(12),
            chatSendStatusTop = dp(10), chatAvatarMargin = dp(12), chatForwardBarWidth = dp(2),
            itemPadding = dp(8), voiceBarTop = dp(20), voiceBarHeight = dp(2), voiceThumbSize = dp(12),
            voiceTextSize = sp(12);

    // DeterminateProgressDrawable
    public static final int PROGRESS_DEFAULT_SIZE = dp(48), PROGRESS_SIZE = dp(44), PROGRESS_STROKE_WIDTH = dp(2);
    public static final float PROGRESS_PADDING = dp(3);

    // Adapters and holders
    public static final int rowHeight = dp(64), progressSize = dp(44), leftMargin = dp(16), textLeftMargin = dp(72),
            toolbarHeight = dp(56), dateHeight = dp(40), dateLeftMargin = dp(16), mediaMargin = dp(2),
            circleMargin = dp(6), circleSize = dp(24), iconSize = dp(28), margin = dp(4), textMargin = dp(8),
            loadingItemHeight = dp(56), verticalMargin = dp(8), horizontalMargin = dp(16),
            horizontalPadding = dp(16), chatPhotoSize = dp(64), chatPhotoPadding = dp(2),
            dividerHeight = dp(32), arrowLeftMargin = dp(8), edgeMargin = dp(8), nameLeftMargin = dp(72);

    /**
     * Emoji span size in text.
     */
    public static final int emojiSize = sp(20);
}
