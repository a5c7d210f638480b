/*
 * Schedules reminder notifications with AlarmManager and shows them when the alarm fires.
 * queueNotification sets a wall-clock alarm whose broadcast comes back to this same receiver
 * class. dequeueNotification cancels it by rebuilding a matching PendingIntent. onReceive then
 * posts a LocalNotification that opens MainActivityChess, using the identifier as the notification
 * id.
 */
package com.tortaria.chess.messaging;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.R;

import java.util.concurrent.TimeUnit;

public class LocalNotificationManager extends BroadcastReceiver {

    private static final String TAG = LocalNotificationManager.class.getCanonicalName();


    private AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    public void queueNotification(Context context, int identifier, long interval, TimeUnit intervalUnit) {
        Log.d(TAG, String.format("queue %d - %d - %s", identifier, interval, intervalUnit.name()));
        // The interval is converted to milliseconds and added to now: interval 2 with HOURS gives
        // now plus 7,200,000 ms.
        long triggerAtMillis = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(interval, intervalUnit);
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent(context, identifier));
    }


    public void dequeueNotification(Context context, int identifier) {
        Log.d(TAG, String.format("dequeue %d", identifier));
        alarmManager(context).cancel(alarmIntent(context, identifier));
    }

    /**
     * The identifier goes into both the data URI and the action, so intents for identifiers 3 and
     * 7 differ even though the request code is always 0. A repeat call for the same identifier
     * matches the earlier one, which lets cancel() find it.
     */
    private PendingIntent alarmIntent(Context context, int identifier) {
        Intent intent = new Intent(context, this.getClass());
        intent.setData(Uri.parse("custom://" + identifier));
        intent.setAction(String.valueOf(identifier));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, String.format("receive intent %s", intent.toString()));
        showNotification(context, intent);
        setResultCode(Activity.RESULT_OK);
    }

    private void showNotification(Context context, Intent intent) {
        Log.d(TAG, String.format("show notification %s", intent.toString()));
        Intent activityIntent = new Intent(context, MainActivityChess.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        // The action carries the identifier set in alarmIntent; Integer.valueOf throws
        // NumberFormatException if an intent arrives with a non-numeric action.
        LocalNotification notification = new LocalNotification.Builder(context)
                .withId(Integer.valueOf(intent.getAction()))
                .withTitle(context.getString(R.string.app_name))
                .withMessage(context.getString(R.string.notification_text))
                .withSmallIcon(R.drawable.ic_notification)
                .withContentIntent(pendingIntent)
                .withFlag(Notification.FLAG_AUTO_CANCEL)
                .build();
        notification.show();
    }
}
