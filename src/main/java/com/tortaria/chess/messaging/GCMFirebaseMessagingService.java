/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived hands
 * the payload map to showNotificationWithData, which reads title, message and mode, maps mode to a
 * fixed notification id and derives a channel id from the two. It then builds a notification that
 * opens MainActivityChess with every payload entry copied into the launch intent. The
 * NotificationManager is fetched once and kept in a field for later messages.
 */
package com.tortaria.chess.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.R;

import java.util.Map;

public class GCMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = GCMFirebaseMessagingService.class.getCanonicalName();

    /**
     * Looked up lazily on the first notification and reused afterwards.
     */
    NotificationManager mNotificationManager = null;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "RemoteMessage From : " + message.getFrom());

        showNotificationWithData(message.getData());
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     */
    public void showNotificationWithData(Map<String, String> data) {
        Log.i(TAG, "Notification data received: " + new Gson().toJson(data));

        // A null map stops here, before any lookups; an empty map passes and falls through to the
        // default id below.
        if (data == null) {
            return;
        }

        String title = data.get("title");
        String message = data.get("message");

        // Mode is compared ignoring case, and a missing mode makes all five flags false.
        Boolean isAchievementNotification = data.get("mode") != null && "achievement".equalsIgnoreCase(data.get("mode"));
        Boolean isInvitationNotification = data.get("mode") != null && "invitation".equalsIgnoreCase(data.get("mode"));
        Boolean isGameCompletedNotification = data.get("mode") != null && "gameCompleted".equalsIgnoreCase(data.get("mode"));
        Boolean isAddedAsFriendNotification = data.get("mode") != null && "addedAsFriend".equalsIgnoreCase(data.get("mode"));
        Boolean isChatMessageReceivedNotification = data.get("mode") != null && "chatMessageReceived".equalsIgnoreCase(data.get("mode"));

        // Ids by mode: achievement 0, invitation 1, gameCompleted 2, addedAsFriend 3,
        // chatMessageReceived 4, anything else or no mode 5. Since notify() below uses this id, a
        // new message of the same kind replaces the one already shown.
        int notificationId = 0;
        if (!isAchievementNotification) {
            if (isInvitationNotification) {
                notificationId = 1;
            }
            else if (isGameCompletedNotification) {
                notificationId = 2;
            }
            else if (isAddedAsFriendNotification) {
                notificationId = 3;
            }
            else if (isChatMessageReceivedNotification) {
                notificationId = 4;
            }
            else {
                notificationId = 5;
            }
        }

        // Built from the raw mode text, so case matters here: mode "invitation" gives
        // "invitation_1", "Invitation" gives "Invitation_1", and a missing mode gives "null_5".
        String notificationChannelId = data.get("mode")+"_"+notificationId;

        Intent intent = new Intent(this, MainActivityChess.class);
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
            Log.d(TAG, "Key/Value : " +  key +"/" + data.get(key));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The request code is the notification id, so each kind keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the newest extras when one already exists.
        PendingIntent pi = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification;

        Log.i(TAG, "Showing notification");
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only once per id, so its name is the title of the first message
            // seen on it, and later titles don't rename it.
            if(mNotificationManager.getNotificationChannel(notificationChannelId) == null){
                NotificationChannel notificationChannel = NotificationChannelFactory.create(notificationChannelId, title,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
            builder.setContentTitle(title).setSmallIcon(R.drawable.ic_notification)
                    .setContentText(message).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                    .setContentIntent(pi).setTicker(title).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notification = builder.build();
        }else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,notificationChannelId);
            builder.setContentTitle(title).setSmallIcon(R.drawable.ic_notification)
                    .setContentText(message).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                    .setContentIntent(pi).setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            notification = builder.build();
        }


        mNotificationManager.notify(notificationId, notification);
    }
}
