/*
 * Stores the active user id under the key CurrentUserLoader reads, and refuses ids that mean no
 * user.
 */
package user;

import android.content.Context;
import android.content.SharedPreferences;

public class CurrentUserSaver implements Handler<Long> {

    private static final String PREF_CURRENT = "pref_current";
    private SharedPreferences prefs;

    public CurrentUserSaver(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean handle(Long id) {
        // Rejects -1 and 0; returning false leaves the stored id as it was.
        if (id == CurrentUserLoader.NO_USER || id == 0) {
            return false;
        }

        prefs.edit().putLong(PREF_CURRENT, id).commit();
        return true;
    }
}
