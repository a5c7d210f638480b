/*
 * Gson target reading the JSON array ranks into a list of user.User, exposed as rankList.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import user.User;

public class GetRanksResponse {

	@Expose
	@SerializedName("ranks")
	private List<User> rankList;

	public List<User> getRankList() {
		return rankList;
	}
}
