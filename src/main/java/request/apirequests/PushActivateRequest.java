/*
 * Fieldless request whose only content is its type, pushActivate.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class PushActivateRequest extends ServerRequestTypeImplementation{

	public PushActivateRequest() {
		super("pushActivate");
	}
}
