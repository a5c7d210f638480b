package user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSaver implements Handler<Map<Long, User>> {

    private static final String PREF_USER = "pref_user";
    private SharedPreferences prefs;
    private Gson gson;

    public UserSaver(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    @Override
    public boolean handle(Map<Long, User> value) {

        // A null map is not written and the previously stored list stays. An empty map is written,
        // so removed users stay removed.
        if (value == null) {
            return false;
        }

        // Only the values are stored. UserLoader rebuilds the keys from each user's id.
        List<User> users = new ArrayList<>(value.values());

        String userJson = gson.toJson(users);

        // commit writes synchronously.
        prefs.edit().putString(PREF_USER, userJson).commit();

        return true;
    }

}
