/*
 * Typed request cancelSearchGame, with no further fields.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class CancelSearchGameRequest extends ServerRequestTypeImplementation{

	public CancelSearchGameRequest() {
		super("cancelSearchGame");
	}
}
