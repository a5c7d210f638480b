/*
 * Typed request getChatMessages, with no further fields.
 */
package request.apirequests;

import request.ServerRequestTypeImplementation;

public class ChatMessageRequest extends ServerRequestTypeImplementation{

	public ChatMessageRequest() {
		super("getChatMessages");
	}
}
