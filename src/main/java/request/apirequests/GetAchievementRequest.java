/*
 * Typed request getAchievements, carrying one string under the key id beside the type.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetAchievementRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("id")
	private String id;

	public GetAchievementRequest(String id) {
		super("getAchievements");
		this.id = id;
	}
}
