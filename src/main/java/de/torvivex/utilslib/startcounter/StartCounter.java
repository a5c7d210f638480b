/*
 * Counts app starts in an int stored in the app's package-named preferences. incStarts reads the
 * current value, adds one and writes it back, logging the count before and after.
 */
package de.torvivex.utilslib.startcounter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StartCounter {

    private Context ctx;
    private static final String PREF_APPSTARTS = "pref_start_counter";

    public StartCounter(Context ctx) {
        this.ctx = ctx;
    }

    public void incStarts() {
        Log.e("Starts vorher", "" + starts());
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        int starts = starts() + 1;
        Log.e("NewStarts", "" + starts);
        // commit writes synchronously, so the starts() call logged next already returns the new
        // value.
        sharedPreferences.edit().putInt(PREF_APPSTARTS, starts).commit();
        Log.e("Starts nachher", "" + starts());
    }

    public int starts() {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first incStarts stores 1.
        int starts = sharedPreferences.getInt(PREF_APPSTARTS, 0);
        Log.e("Starts in starts", "" + starts);
        return starts;
    }
}
