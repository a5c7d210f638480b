/*
 * Gson target for a chat answer: a list under messages whose entries are nested ChatMessage
 * objects, each with a userName and a message. The list is returned as held, so it is null when
 * the key is absent.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMessageResponse {

	@Expose
	@SerializedName("messages")
	private List<ChatMessage> messages;

	public List<ChatMessage> getMessages() {
		return messages;
	}

	public static class ChatMessage {

		@Expose
		@SerializedName("userName")
		private String userName;

		@Expose
		@SerializedName("message")
		private String message;

		public String getUserName() {
			return userName;
		}

		public String getMessage() {
			return message;
		}
	}
}
