/*
 * Sets up ads for the app: passes two fixed ad unit IDs to BaseAdManager, registers the listed
 * test device IDs, then starts consent collection for the given activity.
 */
package com.tortaria.chess;

import android.app.Activity;

import de.torvivex.ads.BaseAdManager;

class AdManager extends BaseAdManager {
    /**
     * Public and non-final, so other code can replace the array before an AdManager is built; the
     * trailing comma adds no entry.
     */
    public static String[] TEST_DEVICES = new String[] {
            "EFE31F7CF81A2D5C05BC3C97ABE0D829",
            "25F36A4BC246AF160FD1DDE7C000B0AA",
            "0A6CCF0E1636D5FC1F6723DC90D26F45",
            "F600026574CFA9CEDFF88FD9E4D0C445",
            "F46CCA34F16A4DEA70DDC82A57C716EB",
            "595864CC8048C93378D59D040A7FA1A8",
            "74B0FAF2F4E3E05484C28F54DD237BBE",

    };

    public AdManager(final Activity activity) {
        super(activity, "ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002");
        setTestDevices(TEST_DEVICES);
        obtainConsentWithUserMessagingPlatform(activity);
    }

}
