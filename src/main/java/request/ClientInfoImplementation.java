/*
 * Describes the client in each ServerRequest under os, version and packageName. The constructor
 * takes three strings in that order, so they are easily swapped.
 */
package request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientInfoImplementation implements ClientInfo {

	@Expose
	@SerializedName("os")
	private String os;

	@Expose
	@SerializedName("version")
	private String version;

	@Expose
	@SerializedName("packageName")
	private String packageName;

	public ClientInfoImplementation(String os, String version, String packageName) {
		this.os = os;
		this.version = version;
		this.packageName = packageName;
	}
}
