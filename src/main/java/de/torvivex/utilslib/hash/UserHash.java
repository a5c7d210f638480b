package de.torvivex.utilslib.hash;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An anonymous id of this installation: made at random on first use and kept under the class name
 * in the package-named preferences file, so it lasts until the app's data is cleared.
 */
public class UserHash {
    private static final String KEY = UserHash.class.getName();

    private final Context ctx;

    public UserHash(Context ctx) {
        this.ctx = ctx;
    }

    public String get() {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        String hash = sharedPreferences.getString(KEY, null);
        if (hash == null) {
            hash = UUID.randomUUID().toString().replace("-", "");
            sharedPreferences.edit().putString(KEY, hash).commit();
        }
        return hash;
    }
}
