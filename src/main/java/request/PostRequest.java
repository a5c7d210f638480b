/*
 * Sends a POST through Volley whose form body carries one field, postData, holding a
 * caller-supplied string, and delivers the response as a string. The short constructor delegates
 * with a null tag, and both constructors apply a shared retry policy with the same timeout and
 * retry values as GetRequest.
 */
package request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class PostRequest extends StringRequest{
	
	private final static int TIMEOUT = 10000;
	private final static int RETRIES = 3;
	private static final String ARGUMENT_POSTDATA = "postData";
	private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(TIMEOUT, RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	private String postData;
	
	public PostRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String postData) {
		this(url, listener, errorListener, postData, null);
	}
	
	
	public PostRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String postData, Object tag) {
		super(Method.POST, url, listener, errorListener);
		this.postData = postData;
		setTag(tag);
		setRetryPolicy(retryPolicy);
	}
	
	/**
	 * Volley form-encodes this map into the POST body, so the server reads the whole payload under
	 * the single key postData.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ARGUMENT_POSTDATA, postData);
		return params;
	}

}
