/*
 * Reads the active user id from the app's private preferences file, under the same key
 * CurrentUserSaver writes.
 */
package user;

import android.content.Context;
import android.content.SharedPreferences;

public class CurrentUserLoader implements Loader<Long> {

    public static final long NO_USER = -1L;
    private static final String PREF_CURRENT = "pref_current";
    private SharedPreferences prefs;

    public CurrentUserLoader(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public Long load() {
        // Yields NO_USER (-1) when nothing has been stored.
        return prefs.getLong(PREF_CURRENT, NO_USER);
    }
}
