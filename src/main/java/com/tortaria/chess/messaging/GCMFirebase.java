package com.tortaria.chess.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Class representing Firebase that handles retrieving the {@code RegistrationId}.
 */
public class GCMFirebase {
    public static final String TAG = GCMFirebase.class.getCanonicalName();
    private static final int VERSION = 3;

    private LocalBroadcastManager localBroadcastManager;
    private GCMFirebase.GCMListener gcmListener;
    /**
     * Registered in resume and unregistered in pause, so the two calls must stay paired.
     */
    private final BroadcastReceiver gcmRegisterReceiver;

    /**
     * Interface that listens for updates coming from {@link GCMFirebase}
     */
    public interface GCMListener {

        /**
         * Called when the Firebase client has generated (or re-generated) a new REG_ID. This
         * identifies a particular device.
         *
         * @param regId the newly generated REG_ID.
         * @param version the registration version
         */
        void onGCMRegistration(String regId, int version);
    }

    public GCMFirebase(Context context, GCMListener gcmListener) {
        this.gcmListener = gcmListener;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Forwards tokens broadcast by GCMFirebaseInstanceIDService while this object is resumed.
        // Broadcasts without a REG_ID extra are ignored.
        this.gcmRegisterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String registrationId = intent.getStringExtra(GCMConstants.REG_ID);
                if (gcmListener != null && registrationId != null) {
                    gcmListener.onGCMRegistration(registrationId, VERSION);
                }
            }
        };
    }

    /**
     * Called on resume
     */
    public void resume() {
        // The receiver is registered before the token request, so a refresh that arrives during
        // the request is still delivered. The listener may then get the same token twice.
        localBroadcastManager.registerReceiver(gcmRegisterReceiver, new IntentFilter(GCMConstants.REGISTRATION_COMPLETE));

        // Each resume reports the current token, even if no refresh happened while paused. A
        // failed task or a null result reports nothing.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful() || gcmListener == null || task.getResult() == null) {
                return;
            }

            gcmListener.onGCMRegistration(task.getResult(), VERSION);
        });
    }

    /**
     * Called on pause
     */
    public void pause() {
        localBroadcastManager.unregisterReceiver(gcmRegisterReceiver);
    }
}
