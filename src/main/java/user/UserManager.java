/*
 * Tracks known users and one active user, with explicit save and load.
 */
package user;

import java.util.List;

public interface UserManager {

    User currentUser();

    List<User> allUser();

    void add(User user);

    void remove(User user);

    void activate(User user);

    void save();

    void load();

}
