/*
 * Formats a chat list's message date against the start of today in the default time zone. Times
 * from today onward use the device's time format, the six days before today give a weekday
 * abbreviation, and anything older gives a day.month.year date.
 */
package com.miverex.utter.util;

import android.text.format.DateFormat;

import com.miverex.utter.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ChatTitles {
    /**
     * A chat-list date: the time for today, the weekday within the last week, else the date.
     */
    public static String formatDate(int unixDate, ListType type) {
        // Multiplied as a long; unixDate * 1000 in int would overflow for any current timestamp.
        Date date = new Date(unixDate * 1000L);
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        long today = dayStart.getTimeInMillis();
        if (date.getTime() >= today) {
            return DateFormat.getTimeFormat(App.getContext()).format(date);
        }
        // With today starting at 00:00 of day D, a message at 09:00 on D-6 gets a weekday, and one
        // at 23:59 on D-7 gets the full date.
        String pattern = date.getTime() >= today - 6 * 24 * 3600 * 1000L ? "EEE" : "dd.MM.yy";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
