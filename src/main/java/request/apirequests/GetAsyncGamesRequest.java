/*
 * Typed request getGames, with no further fields.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class GetAsyncGamesRequest extends ServerRequestTypeImplementation{

	public GetAsyncGamesRequest() {
		super("getGames");
	}
}
