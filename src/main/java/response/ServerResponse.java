/*
 * Top-level Gson target for a reply, pairing a Status object with a Response object. The class has
 * only getters, so both fields come from deserialization and are null when their key is missing.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The whole reply: {"status": {...}, "response": {type name: answer, ...}}.
 */
public class ServerResponse {

	@Expose
	@SerializedName("status")
	private Status status;

	@Expose
	@SerializedName("response")
	private Response response;

	public Status getStatus() {
		return status;
	}

	public Response getResponse() {
		return response;
	}
}
