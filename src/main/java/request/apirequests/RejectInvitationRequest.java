/*
 * Fieldless request whose only content is its type, rejectInvitation; it names no invitation or
 * user.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class RejectInvitationRequest extends ServerRequestTypeImplementation{

	public RejectInvitationRequest() {
		super("rejectInvitation");
	}
}
