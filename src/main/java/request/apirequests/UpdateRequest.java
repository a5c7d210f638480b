/*
 * Request for a user's data: its type string is getUserData, not update, and it names the user by
 * id under userId.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class UpdateRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userId")
	private String userId;

	public UpdateRequest(String userId) {
		super("getUserData");
		this.userId = userId;
	}
}
