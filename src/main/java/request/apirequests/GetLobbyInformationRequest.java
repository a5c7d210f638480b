/*
 * Fieldless request whose only content is the type getLobbyInformation, given to the superclass.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class GetLobbyInformationRequest extends ServerRequestTypeImplementation{

	public GetLobbyInformationRequest() {
		super("getLobbyInformation");
	}
}
