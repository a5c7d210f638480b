/*
 * Request of type reportGameResult that carries three strings: the game id, the opponent's id and
 * the result, each under its own JSON key. None of them is checked or converted in this class.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class ReportGameResultRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("gameId")
	private String gameId;

	@Expose
	@SerializedName("opponentId")
	private String opponentId;

	@Expose
	@SerializedName("result")
	private String result;

	public ReportGameResultRequest(String gameId, String opponentId, String result) {
		super("reportGameResult");
		this.gameId = gameId;
		this.opponentId = opponentId;
		this.result = result;
	}
}
