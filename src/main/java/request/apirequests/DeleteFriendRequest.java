/*
 * Typed request deleteFriend naming the friend by userId, while AddFriendRequest sends a user
 * name.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class DeleteFriendRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userId")
	private String userId;

	public DeleteFriendRequest(String userId) {
		super("deleteFriend");
		this.userId = userId;
	}
}
