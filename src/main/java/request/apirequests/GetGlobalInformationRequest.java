/*
 * Request with no fields beyond its type, getGlobalInformation, which the superclass constructor
 * receives.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class GetGlobalInformationRequest extends ServerRequestTypeImplementation{

	public GetGlobalInformationRequest() {
		super("getGlobalInformation");
	}
}
