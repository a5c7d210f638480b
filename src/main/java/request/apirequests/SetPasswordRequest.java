/*
 * Request of type setPassword carrying the password string as given under the key password; no
 * hashing happens in this class.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class SetPasswordRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("password")
	private String password;

	public SetPasswordRequest(String password) {
		super("setPassword");
		this.password = password;
	}
}
