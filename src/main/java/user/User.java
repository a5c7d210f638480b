/*
 * Holds one player's record as Gson maps it from JSON. Every value is kept as a string, and
 * numbers, flags and the id are parsed on each accessor call. Identity rests on the parsed id:
 * equals, hashCode, is and update all compare id() values, so any of them throws when an id does
 * not parse. The JSON keys cc, isFriend, lastSeen and pushActivated map to fields with other
 * names.
 */
package user;

import com.google.gson.annotations.SerializedName;

public class User {

    private String userId;
    @SerializedName("cc")
    private String countryCode;
    private String userName;
    private String password;
    @SerializedName("isFriend")
    private String friendWithUser;
    private String score;
    private String draws;
    private String wins;
    private String losses;
    private String scoreDraw;
    private String scoreWin;
    private String scoreLoose;
    @SerializedName("lastSeen")
    private String lastSeen;
    private String rank;
    private String globalRank;
    private String additionalData;
    private String os;
    private String status;
    @SerializedName("pushActivated")
    private String hasToken;

    /**
     * Sets only the id and name; every other field stays null, so the numeric accessors cannot
     * parse them.
     */
    public static User withNameAndID(String id, String userName) {
        User user = new User();
        user.userId = id;
        user.userName = userName;
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // Throws IllegalArgumentException if either id does not parse.
        return id() == user.id();
    }

    @Override
    public int hashCode() {
        // Hashes the parsed id, like equals, so "07" and "7" hash alike.
        return Long.valueOf(id()).hashCode();
    }

    /**
     * Parses userId on every call; a null or non-numeric id becomes an IllegalArgumentException
     * that names the bad value.
     */
    public long id() {
        try {
            return Long.valueOf(userId);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("id not valid " + userId);
        }
    }

    public String name() {
        return userName;
    }

    public String password() {
        return password;
    }

    public String os() {
        return os;
    }

    public double score() {
        return Double.valueOf(score);
    }

    public long rank() {
        return Long.valueOf(rank);
    }

    public long globalRank() {
        return Long.valueOf(globalRank);
    }

    public String cc() {
        return countryCode;
    }

    public long victories() {
        return Long.valueOf(wins);
    }

    public long defeats() {
        return Long.valueOf(losses);
    }

    public long draws() {
        return Long.valueOf(draws);
    }

    /**
     * Sums the three parsed counts: wins "3", losses "2" and draws "1" give 6.
     */
    public long games() {
        return victories() + defeats() + draws();
    }

    public double scoreVictory() {
        return Double.valueOf(scoreWin);
    }

    public double scoreDefeat() {
        return Double.valueOf(scoreLoose);
    }

    public double scoreDraw() {
        return Double.valueOf(scoreDraw);
    }

    public String lastSeen() {
        return lastSeen;
    }

    /**
     * True only for "true" in any letter case; null or any other text gives false.
     */
    public boolean hasToken() {
        return Boolean.parseBoolean(hasToken);
    }

    public void update(User user) {
        // The ids are checked first, so a mismatched user leaves this one untouched.
        if (!is(user)) {
            throw new IllegalArgumentException("updating user ... id not matching : " + user.id() + "/" + id());
        }

        //userId should not be updated
        userName = user.userName;
        // friendWithUser and hasToken keep their old values; every other field is replaced, nulls
        // included.
        password = user.password;
        score = user.score;
        draws = user.draws;
        wins = user.wins;
        losses = user.losses;
        scoreDraw = user.scoreDraw;
        scoreWin = user.scoreWin;
        scoreLoose = user.scoreLoose;
        lastSeen = user.lastSeen;
        rank = user.rank;
        globalRank = user.globalRank;
        countryCode = user.countryCode;
        additionalData = user.additionalData;
        os = user.os;
        status = user.status;
    }

    public String state() {
        return status;
    }

    /**
     * Same test as equals but without the class check, and it throws on a null argument.
     */
    public boolean is(User user) {
        return user.id() == id();
    }

    public boolean isFriendWithUser() {
        return Boolean.parseBoolean(friendWithUser);
    }

    public String additionalData() {
        return additionalData;
    }
}
