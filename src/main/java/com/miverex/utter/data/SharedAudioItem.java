/*
 * Plain row holder filled by SelectionManager.fill: headers get isDate and date, tracks get
 * message, title and subtitle.
 */
package com.miverex.utter.data;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A row of the shared-audio list: a date header (isDate, date) or an audio message.
 */
public class SharedAudioItem {
    public boolean isDate;
    public CharSequence date;
    public CharSequence title, subtitle;
    public TdApi.Message message;
    public int position;
    public boolean selected;
}
