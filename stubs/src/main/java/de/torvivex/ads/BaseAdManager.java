// Stand-in for the maker's ad library (Google Mobile Ads underneath), which can't be had here: it
// shows a plain placeholder banner and a placeholder interstitial dialog and reports through
// onError what it refuses. The ad unit ids have no use here.
package de.torvivex.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import de.torvivex.ads.enums.ErrorCode;
import de.torvivex.ads.interfaces.AdListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BaseAdManager {
    private static final String BANNER_TAG = "placeholderBanner";

    private final Activity activity;
    private final Set<String> loaded = new HashSet<>();
    private String[] testDevices = new String[0];
    private boolean consent;
    private Dialog interstitial;

    public BaseAdManager(Activity activity, String bannerUnitId, String interstitialUnitId) {
        this.activity = activity;
    }

    /**
     * Devices are named as the ad service names them: the upper-case MD5 of ANDROID_ID. On those
     * the placeholders read "Test Ad".
     */
    public void setTestDevices(String[] testDevices) {
        this.testDevices = testDevices;
    }

    /**
     * No consent form exists here, since the placeholders use no personal data: consent counts as
     * given. Until then nothing is shown.
     */
    public void obtainConsentWithUserMessagingPlatform(Activity activity) {
        consent = true;
    }

    /**
     * The placeholder banner never refreshes, so there is nothing to resume or pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        if (interstitial != null) {
            interstitial.dismiss();
        }
        loaded.clear();
    }

    public void showBanner(AdListener listener) {
        ViewGroup container = activity.findViewById(listener.config().containerId());
        if (!listener.allowBanner()) {
            listener.onError(ErrorCode.BANNER_NOT_ALLOWED);
        } else if (!consent) {
            listener.onError(ErrorCode.NO_CONSENT);
        } else if (container == null) {
            listener.onError(ErrorCode.NO_CONTAINER);
        } else if (container.findViewWithTag(BANNER_TAG) == null) {
            TextView banner = placeholder(Color.rgb(63, 81, 181));
            banner.setTag(BANNER_TAG);
            container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void removeBanner(AdListener listener) {
        ViewGroup container = activity.findViewById(listener.config().containerId());
        if (container != null) {
            container.removeView(container.findViewWithTag(BANNER_TAG));
        }
    }

    public void loadInterstitial(AdListener listener, String type) {
        if (!listener.allowInterstitial()) {
            listener.onError(ErrorCode.INTERSTITIAL_NOT_ALLOWED);
        } else if (!consent) {
            listener.onError(ErrorCode.NO_CONSENT);
        } else {
            loaded.add(type);
        }
    }

    /**
     * Shows a loaded interstitial of this type once; it closes on a tap or back.
     */
    public boolean showInterstitial(Activity activity, AdListener listener, String type) {
        if (!listener.allowInterstitial()) {
            listener.onError(ErrorCode.INTERSTITIAL_NOT_ALLOWED);
            return false;
        }
        if (!loaded.remove(type)) {
            listener.onError(ErrorCode.INTERSTITIAL_NOT_LOADED);
            return false;
        }
        final Dialog dialog = new Dialog(activity);
        TextView view = placeholder(Color.rgb(255, 152, 0));
        view.setMinHeight(600);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
        interstitial = dialog;
        return true;
    }

    private TextView placeholder(int color) {
        TextView view = new TextView(activity);
        view.setText(isTestDevice() ? "Test Ad" : "Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    private boolean isTestDevice() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return Arrays.asList(testDevices).contains(String.format("%032X", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }
}
