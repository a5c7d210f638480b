/*
 * Wraps one ready-built notification on the fixed "reminder" channel. The nested Builder collects
 * fields through chained with... calls, and build() passes it to the private constructor. That
 * constructor builds the Notification at once, looks up the NotificationManager and, on API 26 and
 * later, creates the channel. show() then posts it under the builder's id, so showing another
 * notification with the same id replaces the earlier one.
 */
package com.tortaria.chess.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class LocalNotification {

    private static final String CHANNEL_ID = "reminder";
    private NotificationManager notificationManager;
    private Notification notification;
    private int id;

    /**
     * Fields never set keep Java defaults, such as id 0, color 0 and flags 0.
     */
    private LocalNotification(Builder b) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(b.ctx, CHANNEL_ID)
                .setContentTitle(b.title)
                .setContentText(b.message)
                .setSmallIcon(b.smallIcon)
                .setLargeIcon(b.largeIcon)
                .setColor(b.color)
                .setContentIntent(b.contentIntent);
        notification = notificationBuilder.build();
        this.id = b.id;
        notificationManager = (NotificationManager) b.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(NotificationChannelFactory.create(CHANNEL_ID, b.title, NotificationManager.IMPORTANCE_DEFAULT));

        // Assigned after build(), this replaces the flags the compat builder produced with exactly
        // those collected by withFlag.
        notification.flags = b.flags;

    }

    public void show() {
        notificationManager.notify(id, notification);
    }

    public static class Builder {
        private Context ctx;
        private String title;
        private String message;
        private int smallIcon;
        private Bitmap largeIcon;
        private int color;
        private int flags;
        private PendingIntent contentIntent;
        private int id;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        public Builder withId(int id) {
            this.id = id;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder withLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public Builder withColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Flags accumulate by bitwise OR, so repeated calls add bits and never clear one.
         */
        public Builder withFlag(int flag) {
            this.flags = this.flags | flag;
            return this;
        }

        public Builder withContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        /**
         * Each call builds a new notification from the fields as they are now.
         */
        public LocalNotification build() {
            return new LocalNotification(this);
        }
    }
}
