/*
 * Fieldless request whose only content is its type, searchGame.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class SearchGameRequest extends ServerRequestTypeImplementation{

	public SearchGameRequest() {
		super("searchGame");
	}
}
