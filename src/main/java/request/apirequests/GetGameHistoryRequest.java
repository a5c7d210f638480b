/*
 * Request for a user's game history: passes the type string getGameHistory to
 * ServerRequestTypeImplementation and carries the given user id under the JSON key userId.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetGameHistoryRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userId")
	private String userId;

	public GetGameHistoryRequest(String userId) {
		super("getGameHistory");
		this.userId = userId;
	}
}
