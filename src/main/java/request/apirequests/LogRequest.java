/*
 * Request of type log that carries a free-form tag and message, each under the JSON key of the
 * same name.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class LogRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("tag")
	private String tag;

	@Expose
	@SerializedName("message")
	private String message;

	public LogRequest(String tag, String message) {
		super("log");
		this.tag = tag;
		this.message = message;
	}
}
