/*
 * Creates a NotificationChannel from an id, display name and importance; callers invoke it only
 * under API 26 checks.
 */
package com.tortaria.chess.messaging;

import android.annotation.TargetApi;
import android.app.NotificationChannel;

public final class NotificationChannelFactory {


    @TargetApi(26)
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
