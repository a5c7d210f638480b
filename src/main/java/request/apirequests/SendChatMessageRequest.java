/*
 * Request of type sendChatMessage that pairs a user id under userId with the message text under
 * message; both are stored exactly as given.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class SendChatMessageRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userId")
	private String userId;

	@Expose
	@SerializedName("message")
	private String message;

	public SendChatMessageRequest(String userId, String message) {
		super("sendChatMessage");
		this.userId = userId;
		this.message = message;
	}
}
