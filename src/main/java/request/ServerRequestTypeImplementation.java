/*
 * Base of every typed request: each subclass passes its fixed type string, written as type beside
 * its own fields.
 */
package request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerRequestTypeImplementation implements ServerRequestType {

	@Expose
	@SerializedName("type")
	private String type;

	public ServerRequestTypeImplementation(String type) {
		this.type = type;
	}
}
