/*
 * Gson target reading the JSON array friends into a list of user.User, exposed as friendList.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import user.User;

public class GetFriendsResponse {

	@Expose
	@SerializedName("friends")
	private List<User> friendList;

	public List<User> getFriendList() {
		return friendList;
	}
}
