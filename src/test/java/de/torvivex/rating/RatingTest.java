/*
 * Checks that Rating, for the Google market, starts an activity viewing this app's store page.
 */
package de.torvivex.rating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.torvivex.utilslib.market.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void openMarketOpensThisAppsStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Uri page = Uri.parse("market://details?id=" + activity.getPackageName());
        // A resolver entry naming the package and activity that handle the page.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering it for a view intent on that page lets the package manager resolve the
        // intent in the test environment.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);

        new Rating(Market.GOOGLE).openMarket(activity);

        // The next started activity must carry exactly that page URI as its data.
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }
}
