/*
 * Typed request getInvitationStatus, with no further fields.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class CheckInvitationRequest extends ServerRequestTypeImplementation{

	public CheckInvitationRequest() {
		super("getInvitationStatus");
	}
}
