/*
 * Request of type inviteUser that names the invited user by id under the JSON key userId.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class InvitationRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userId")
	private String userId;

	public InvitationRequest(String userId) {
		super("inviteUser");
		this.userId = userId;
	}
}
