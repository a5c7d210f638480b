/*
 * Gson target wrapping the single user.User found under the key user.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import user.User;

public class UserResponse {

	@Expose
	@SerializedName("user")
	private User user;

	public User getUser() {
		return user;
	}
}
