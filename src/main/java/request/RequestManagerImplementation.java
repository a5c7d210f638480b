package request;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import response.ServerResponseListener;
import response.ServerResponseListenerImplementation;

/**
 * 
 * Simple implementation that handles the scheduled request in a new thread and
 * defers the response of the request to execute in the main thread.
 * 
 */
public class RequestManagerImplementation implements RequestManager {

	private static final String TAG = RequestManagerImplementation.class
			.getName();
	private ServerResponseListener listener;
	private String requestUrl;
	private ScheduledExecutorService exScheduler;
	private RequestQueue volleyRequestQueue;
	private boolean volleyStarted;
	private Object cancelTag = new Object();
	private Map<ScheduledFuture<?>, ServerRequest> futureMap;
	private Gson gson = new Gson();
	// Read and written by the scheduler thread and by the main thread.
	private Map<ServerRequest, Boolean> requestMap = Collections.synchronizedMap(new HashMap<ServerRequest, Boolean>());

	public RequestManagerImplementation(RequestQueue volleyRequestQueue,
			String requestUrl, final ServerResponseListener listener) {
		this.volleyRequestQueue = volleyRequestQueue;
		this.futureMap = new HashMap<ScheduledFuture<?>, ServerRequest>();
		this.requestUrl = requestUrl;
		this.listener = listener;
	}

	/**
	 * Throws if start() has not run. The request is serialized with Gson and posted to requestUrl,
	 * and the one listener gets both the success and the error callbacks.
	 */
	private void request(final ServerRequest request,
			ServerResponseListener listener, Object tag) {
		if (!volleyStarted) {
			throw new IllegalArgumentException(
					"Volley not started. Use start()");
		}
		String postData = gson.toJson(request);
		Log.d(TAG, request.getClass().getSimpleName());
		StringRequest sRequest = new PostRequest(requestUrl, listener,
				listener, postData, tag);
		// Replaces the tag given to the constructor, so every request carries cancelTag and the
		// next start() can cancel it.
		sRequest.setTag(cancelTag);
		volleyRequestQueue.add(sRequest);
	}

	@Override
	public void request(final ServerRequest request) {
		request(request, listener, null);
	}

	@Override
	public ScheduledFuture<?> request(final ServerRequest request,
			long period, TimeUnit unit) {
		if (!volleyStarted) {
			throw new IllegalArgumentException(
					"Volley not started. Use start()");
		}
		// Return runnable starts a new direct Volley request and returns the
		// response back to the listener
		final Runnable sRequestRunnable = new Runnable() {
			@Override
			public void run() {
				// Skip while the previous request is still pending
				if (Boolean.TRUE.equals(requestMap.get(request))) {
					// Marked busy before sending. A response or an error sets it back to true, so
					// ticks in between send nothing.
					requestMap.put(request, false);
					request(request, new ServerResponseListenerImplementation() {

						@Override
						public void onResponse(String response) {
							requestMap.put(request, true);
							if (listener != null) {
								listener.onResponse(response);
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							requestMap.put(request, true);
							if (listener != null) {
								listener.onErrorResponse(error);
							}
						}
					}, cancelTag);
				}
			}
		};
		// Must be set before scheduling: the first run starts at once (delay 0) and unboxes this
		// value.
		requestMap.put(request, true);
		ScheduledFuture<?> future = exScheduler.scheduleAtFixedRate(
				sRequestRunnable, 0, period, unit);
		futureMap.put(future, request);
		return future;
	}

	@Override
	public void start() {
		if (volleyStarted) {
			return;
		}
		this.volleyStarted = true;
		// One thread, so the scheduled runnables of all requests run one after another.
		exScheduler = Executors.newScheduledThreadPool(1);
		// Drops requests still tagged from an earlier run before the queue restarts.
		volleyRequestQueue.cancelAll(cancelTag);
		volleyRequestQueue.start();
	}

	@Override
	public void stop() {
		if (!volleyStarted) {
			return;
		}
		this.volleyStarted = false;
		volleyRequestQueue.stop();
		// The scheduler is not reused; the next start() creates a new one.
		exScheduler.shutdown();
	}

	@Override
	public boolean started() {
		return this.volleyStarted;
	}

	@Override
	public void stopRequest(ScheduledFuture<?> future) {
		if (future != null) {
			// true interrupts a run already in progress. A null future is ignored.
			future.cancel(true);
			ServerRequest removed = futureMap.remove(future);
			requestMap.remove(removed);
		}
	}
}
