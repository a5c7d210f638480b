/*
 * Request of type setName carrying the new name under userName, the same key the login request
 * uses for the name.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class SetNameRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userName")
	private String userName;

	public SetNameRequest(String userName) {
		super("setName");
		this.userName = userName;
	}
}
