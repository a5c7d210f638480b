/*
 * Request of type loginUser with the user name and password under userName and password; the
 * password is stored exactly as the caller passes it.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class LoginRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("userName")
	private String userName;

	@Expose
	@SerializedName("password")
	private String password;

	public LoginRequest(String userName, String password) {
		super("loginUser");
		this.userName = userName;
		this.password = password;
	}
}
