/*
 * Holds the status part of an API reply. Gson fills result and message, isOK judges success from
 * result, and isError matches message against one of the ERROR_ texts.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contains answer status of JSON-API-answer
 * 
 */
public class Status {

	public static final String ERROR_LOGIN_NAME = "login with username and password failed (userName not found)";
	public static final String ERROR_LOGIN_PASSWORD = "login with username and password failed (password wrong)";
	public static final String ERROR_AUTH_FAILED = "auth failed";
	public static final String ERROR_HASHERROR = "password-hash too short or not set";
	public static final String ERROR_PLAYERID_INVALID = "no valid player-id reported";
	public static final String ERROR_MYSQL_SERVER_DOWN = "mysql server down";
	public static final String ERROR_NAME_ALREADY_EXISTS = "name already exists";
	public static final String ERROR_FRIEND_NOT_FOUND = "friend_not_found";
	public static final String ERROR_CANT_ADD_YOURSELF = "can not add myself as friend";
	public static final String ERROR_NO_FRIENDS = "no friends";

	public static final String ERROR_TOO_MANY_INVITES = "too many invites!";
	public static final String ERROR_NONE = "";
	public static final String ERROR_GAME_LOST_NO_CONNECTION = "error_game_lost_no_connection";

	public static final String STATUS_ERROR = "error";
	public static final String STATUS_OK = "ok";

	@Expose
	@SerializedName("result")
	private String result;

	@Expose
	@SerializedName("message")
	private String message;

	/**
	 * Only a result equal to STATUS_ERROR in any letter case counts as failure: "ERROR" gives
	 * false, while "ok" or any other text gives true. getResult never returns null, so no check is
	 * needed here.
	 */
	public boolean isOK() {
		return !this.getResult().equalsIgnoreCase(STATUS_ERROR);
	}

	/**
	 * message has no null fallback, so it must be set before isError is called; the comparison
	 * ignores case.
	 */
	public boolean isError(String reason) {
		return this.getMessage().equalsIgnoreCase(reason);
	}

	public String getResult() {
		if (result == null)
			return ERROR_NONE;
		else
			return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
