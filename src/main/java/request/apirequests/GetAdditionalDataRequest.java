/*
 * Typed request getAdditionalData, carrying one string under the key key beside the type.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetAdditionalDataRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("key")
	private String key;

	public GetAdditionalDataRequest(String key) {
		super("getAdditionalData");
		this.key = key;
	}
}
