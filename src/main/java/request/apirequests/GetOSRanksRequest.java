/*
 * Fieldless request whose only content is its type, getOSRanks.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class GetOSRanksRequest extends ServerRequestTypeImplementation{

	public GetOSRanksRequest() {
		super("getOSRanks");
	}
}
