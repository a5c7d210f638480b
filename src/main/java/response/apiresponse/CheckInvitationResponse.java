/*
 * Gson target for an invitation check. The status sits one level down, in a nested
 * InvitationStatus object, and is a string rather than a boolean, so callers compare text. Either
 * part is null when its key is missing from the reply.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import user.User;

public class CheckInvitationResponse {

	@Expose
	@SerializedName("invitationStatus")
	private InvitationStatus invitationStatus;

	/**
	 * The inviting user.
	 */
	@Expose
	@SerializedName("user")
	private User user;

	public InvitationStatus getInvitationStatus() {
		return invitationStatus;
	}

	public User getUser() {
		return user;
	}

	public static class InvitationStatus {

		/**
		 * "true" while an invitation is waiting.
		 */
		@Expose
		@SerializedName("status")
		private String status;

		public String getStatus() {
			return status;
		}
	}
}
