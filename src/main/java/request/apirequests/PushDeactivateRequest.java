/*
 * Fieldless request whose only content is its type, pushDeactivate.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class PushDeactivateRequest extends ServerRequestTypeImplementation{

	public PushDeactivateRequest() {
		super("pushDeactivate");
	}
}
