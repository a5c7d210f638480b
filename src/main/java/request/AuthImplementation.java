/*
 * Written as ServerRequest's auth object, with the keys userId and password taken from the
 * constructor.
 */
package request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthImplementation implements Auth {

	@Expose
	@SerializedName("userId")
	private String userId;

	@Expose
	@SerializedName("password")
	private String password;

	public AuthImplementation(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}
}
