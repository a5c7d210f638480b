/*
 * The Builder keeps one ServerRequest and appends typed requests in call order; with none added,
 * requests serialises as an empty list.
 */
package request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted as postData: auth (absent before registration), clientInfo and the typed requests.
 */
public class ServerRequest {

	@Expose
	@SerializedName("auth")
	private Auth auth;

	@Expose
	@SerializedName("clientInfo")
	private ClientInfo clientInfo;

	@Expose
	@SerializedName("requests")
	private List<ServerRequestType> requests = new ArrayList<ServerRequestType>();

	private ServerRequest(Auth auth, ClientInfo clientInfo) {
		this.auth = auth;
		this.clientInfo = clientInfo;
	}

	public static class Builder {

		private final ServerRequest request;

		public Builder(Auth auth, ClientInfo clientInfo) {
			request = new ServerRequest(auth, clientInfo);
		}

		public Builder withRequest(ServerRequestType type) {
			request.requests.add(type);
			return this;
		}

		/**
		 * Returns the same instance each time, so a withRequest after build still changes a
		 * request already built.
		 */
		public ServerRequest build() {
			return request;
		}
	}
}
