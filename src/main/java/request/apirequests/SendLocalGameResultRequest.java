/*
 * Describes a request carrying a LocalResult under the JSON key resultData; the one-argument
 * constructor chains to the no-argument one, which passes the name sendLocalGameResult to the
 * superclass.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.LocalResult;

import request.ServerRequestTypeImplementation;

public class SendLocalGameResultRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("resultData")
	private LocalResult result;

	public SendLocalGameResultRequest(LocalResult result){
		this();
		setResult(result);
	}
	
	public SendLocalGameResultRequest() {
		super("sendLocalGameResult");
	}

	public LocalResult getResult() {
		return result;
	}

	public void setResult(LocalResult result) {
		this.result = result;
	}
}
