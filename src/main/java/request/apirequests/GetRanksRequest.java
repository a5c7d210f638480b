/*
 * Rank list request of type getRanks; the one-argument constructor chains to the no-argument one,
 * so the type is set in one place, then adds the name.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetRanksRequest extends ServerRequestTypeImplementation{

	/**
	 * Absent from the JSON for the global list.
	 */
	@Expose
	@SerializedName("name")
	private String name;

	public GetRanksRequest(String name) {
		this();
		this.name = name;
	}

	public GetRanksRequest() {
		super("getRanks");
	}
}
