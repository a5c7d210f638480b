/*
 * Holds the server's verdict on a locally played game result and the resulting point change.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendLocalGameResultResponse {

	private static final long serialVersionUID = 1L;
	@Expose
	@SerializedName("result")
	private String result;
	/**
	 * Stays 0 when the reply omits it.
	 */
	@Expose
	@SerializedName("pointChange")
	private float pointChange;

	/**
	 * True only for "correct" in any letter case, so "incorrect" gives false; a null result
	 * throws, so result must be set first.
	 */
	public boolean isCorrect() {
		if (result.equalsIgnoreCase("correct"))
			return true;
		else
			return false;
	}

	public void setResultCorrect(boolean correct) {
		this.result = String.format("%s", (correct ? "correct" : "incorrect"));
	}

	public float getPointChange() {
		return pointChange;
	}

	public void setPointChange(float pointChange) {
		this.pointChange = pointChange;
	}

}
