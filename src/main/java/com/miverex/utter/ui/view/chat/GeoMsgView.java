/*
 * Builds the text of a location or venue message for the text base to wrap and draw. A venue gives
 * its title and address on two lines. Any other content is read as a plain location and titled
 * with R.string.location. The coordinates follow on a last line.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;

import com.miverex.utter.R;
import com.miverex.utter.model.chat.GeoItem;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.Locale;

/**
 * Location or venue message: the venue's title and address, or "location", over the coordinates.
 */
public class GeoMsgView extends AbstractTextMsgView<GeoItem> {

    public GeoMsgView(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getText(GeoItem item, Context context) {
        TdApi.MessageContent content = item.message.message;
        TdApi.Location location;
        String title;
        if (content instanceof TdApi.MessageVenue) {
            TdApi.MessageVenue venue = (TdApi.MessageVenue) content;
            location = venue.location;
            title = venue.title + "\n" + venue.address;
        } else {
            location = ((TdApi.MessageLocation) content).location;
            title = context.getString(R.string.location);
        }
        // Locale.US keeps "." as the decimal mark, and %.5f rounds, so 55.751244 prints as
        // 55.75124.
        return title + String.format(Locale.US, "\n%.5f, %.5f", location.latitude, location.longitude);
    }
}
