/*
 * Builds and posts a new-message notification from NotificationData. The chat title is the
 * heading, the sender's first name goes into the text, and the avatar is the large icon. On
 * Android 8 and later a "messages" channel is registered first, because notifications there need a
 * channel.
 */
package com.miverex.utter.bot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.miverex.utter.R;
import com.miverex.utter.model.NotificationData;
import com.miverex.utter.ui.activity.ChatListActivity;

/**
 * Shows a new-message notification, one per chat; a tap opens the chat list.
 */
public class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();
    private static final String CHANNEL = "messages";

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void show(Context context, NotificationData data) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call; creating a channel whose id already exists does not make a
            // second one.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.new_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is added because the context passed in need not be an activity.
        Intent intent = new Intent(context, ChatListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_send)
                .setContentTitle(data.chatTitle)
                .setContentText(context.getString(R.string.new_message_from, data.senderFirstName))
                .setLargeIcon(data.avatar)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // The chat id, cast to int, is the notification id, so a later message in the same chat
        // replaces the earlier notification.
        nm.notify((int) data.chatId, b.build());
    }
}
