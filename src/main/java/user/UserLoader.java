/*
 * Rebuilds the saved user list from the JSON array stored under pref_user and indexes it by parsed
 * id.
 */
package user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoader implements Loader<Map<Long, User>> {

    private static final String PREF_USER = "pref_user";
    private SharedPreferences prefs;
    private Gson gson;

    public UserLoader(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    @Override
    public Map<Long, User> load() {

        List<User> users = new ArrayList<>();
        Map<Long, User> results = new HashMap<>();

        // With no stored entry, the empty list stands and an empty map is returned.
        if (prefs.contains(PREF_USER)) {
            String userJson = prefs.getString(PREF_USER, "");
            users = gson.fromJson(userJson, new TypeToken<ArrayList<User>>() {
            }.getType());
        }

        // Users that share an id collapse to one entry, and the later one in the array wins; an
        // unparsable id makes load throw.
        for (User user : users) {
            results.put(user.id(), user);
        }

        return results;

    }

}
