/*
 * Reacts to Firebase token refreshes. It fetches the current token, saves it under REG_ID in the
 * app's private preferences named after the package, and broadcasts it locally with the
 * REGISTRATION_COMPLETE action. The receiver that GCMFirebase registers in resume() turns that
 * broadcast into an onGCMRegistration callback.
 */
package com.tortaria.chess.messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class GCMFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = GCMFirebaseInstanceIDService.class.getCanonicalName();

    @Override
    public void onNewToken(String newToken) {
        // The token is read again through getToken rather than taken from newToken; a failed task
        // ends here, so nothing is saved or broadcast.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            String token = task.getResult();
            Log.d(TAG, "Refreshed token: " + token);

            getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE).edit().putString(GCMConstants.REG_ID, token).apply();

            Intent registrationComplete = new Intent(GCMConstants.REGISTRATION_COMPLETE);
            registrationComplete.putExtra(GCMConstants.REG_ID, token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        });
    }
}
