/*
 * Keeps a single "rated" flag in the app's package-named preferences and opens the app's store
 * page from the Market. rate sets the flag and isRated reads it. openMarket starts the store only
 * when some activity can handle the market URL, and otherwise shows the store_not_found message.
 */
package de.torvivex.rating;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import de.torvivex.utilslib.market.Market;

import java.util.List;

public class Rating {
    private static final String TAG = Rating.class.getName();

    private Market market;

    public Rating(Market market) {
        this.market = market;
    }

    public boolean isRated(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // The key is the class name itself; before rate is first called this is false.
        return sharedPreferences.getBoolean(TAG, false);
    }

    public void rate(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // apply writes in the background; isRated in the same process already sees true
        // afterwards.
        sharedPreferences.edit().putBoolean(TAG, true).apply();
    }

    public void openMarket(Context ctx) {
        String uriMarketUrl = market.getMarketUrl(ctx);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(uriMarketUrl));
        // Resolving handlers first lets a missing store app end in a toast instead of a failed
        // startActivity.
        List<ResolveInfo> handlers = ctx.getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (handlers.size() > 0) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriMarketUrl)));
        } else {
            String message = ctx.getString(R.string.store_not_found, uriMarketUrl);
            Log.e(TAG, message);
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }
    }
}
