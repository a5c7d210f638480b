/*
 * Typed request getFriends, with no further fields.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class GetFriendsRequest extends ServerRequestTypeImplementation{

	public GetFriendsRequest() {
		super("getFriends");
	}
}
