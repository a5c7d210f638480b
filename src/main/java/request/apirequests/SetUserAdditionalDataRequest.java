/*
 * Request of type setUserAdditionalData carrying one opaque string under additionalData; its
 * contents are neither parsed nor checked here.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class SetUserAdditionalDataRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("additionalData")
	private String additionalData;

	public SetUserAdditionalDataRequest(String additionalData) {
		super("setUserAdditionalData");
		this.additionalData = additionalData;
	}
}
