/*
 * Sends a GET through Volley and delivers the body as a string; each instance takes the caller's
 * tag for cancellation and one shared retry policy.
 */
package request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class GetRequest extends StringRequest{
	private final static int TIMEOUT = 10000;
	private final static int RETRIES = 3;
	/**
	 * Shared by all instances: 10000 ms initial timeout and at most 3 retries.
	 */
	private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(TIMEOUT, RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	public GetRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Object tag) {
		super(Method.GET, url, listener, errorListener);
		setTag(tag);
		setRetryPolicy(retryPolicy);
	}
	
	

}
