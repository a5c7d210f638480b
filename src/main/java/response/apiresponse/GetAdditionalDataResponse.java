/*
 * Gson target holding one string, read from the key answer and returned as is.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAdditionalDataResponse {

	@Expose
	@SerializedName("answer")
	private String answer;

	public String getAnswer() {
		return answer;
	}
}
