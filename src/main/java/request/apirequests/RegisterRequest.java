/*
 * Fieldless request of type createUser; it carries no name or password fields of its own.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class RegisterRequest extends ServerRequestTypeImplementation{

	public RegisterRequest() {
		super("createUser");
	}
}
