/*
 * Typed request addFriend; the constructor's name is sent under the key userName.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class AddFriendRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userName")
	private String name;

	public AddFriendRequest(String name) {
		super("addFriend");
		this.name = name;
	}
}
