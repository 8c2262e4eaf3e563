// Stand-in for the Umeng push SDK's message handler: shows notification messages, drops custom ones
// unless overridden.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static final String CHANNEL = "upush_default";
    private static int nextId = 1;

    /** Posts the notification that getNotification builds for the message (with sound when set to 1). */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            return;
        }
        if (PushAgent.getInstance(context).notificationPlaySound() == 1) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nextId++, notification);
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** A plain notification with the message's title, text and ticker. */
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
    }

    /** The drawable named by msg.largeIcon, or null when there is none. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        if (msg.largeIcon == null || msg.largeIcon.isEmpty()) {
            return null;
        }
        int id = context.getResources().getIdentifier(msg.largeIcon, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
