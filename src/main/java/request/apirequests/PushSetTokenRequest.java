/*
 * Request of type pushSetToken carrying a token string and an int push type; the int is stored as
 * given, with no range check, and goes under pushType.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class PushSetTokenRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("token")
	private String token;

	@Expose
	@SerializedName("pushType")
	private int pushType;

	public PushSetTokenRequest(String token, int pushType) {
		super("pushSetToken");
		this.token = token;
		this.pushType = pushType;
	}
}
