/*
 * Typed request getCountryRanks, with no further fields.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class GetCountryRanksRequest extends ServerRequestTypeImplementation{

	public GetCountryRanksRequest() {
		super("getCountryRanks");
	}
}
