/*
 * Keeps users in memory keyed by parsed id, along with the active id, and moves both to and from
 * preferences through the saver and loader pairs. Until load or add runs, the map is null. Load
 * replaces both the map and the id with the stored values and discards unsaved changes.
 */
package user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManagerImplementation implements UserManager {

    private UserSaver userSaver;
    private UserLoader userLoader;
    private CurrentUserSaver currentUserSaver;
    private CurrentUserLoader currentUserLoader;
    private Map<Long, User> userMap;
    /**
     * 0 until activate or load runs; after load it is -1 if nothing was stored.
     */
    private long currentUserId;


    public UserManagerImplementation(Context context) {
        userSaver = new UserSaver(context);
        userLoader = new UserLoader(context);
        currentUserSaver = new CurrentUserSaver(context);
        currentUserLoader = new CurrentUserLoader(context);
    }

    @Override
    public User currentUser() {
        if (userMap == null || userMap.size() == 0) {
            return null;
        } else {
            // Also null when the active id has no entry, for example after that user is removed or
            // when a user is activated without being added.
            return userMap.get(currentUserId);
        }
    }

    @Override
    public List<User> allUser() {
        // Empty before load or add.
        if (userMap == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(userMap.values());
    }

    @Override
    public void add(User user) {

        if (userMap == null) {
            userMap = new HashMap<>();
        }

        // A user with an existing id replaces the earlier object.
        userMap.put(user.id(), user);
    }

    @Override
    public void remove(User user) {
        if (userMap == null) {
            return;
        }

        userMap.remove(user.id());
    }

    @Override
    public void activate(User user) {
        // Does not require the user to be in the map.
        currentUserId = user.id();
    }

    @Override
    public void save() {
        // UserSaver skips a null map, and CurrentUserSaver skips 0 and NO_USER. In those cases the
        // stored values stay unchanged.
        userSaver.handle(userMap);
        currentUserSaver.handle(currentUserId);
    }

    @Override
    public void load() {
        userMap = userLoader.load();
        currentUserId = currentUserLoader.load();
    }
}
