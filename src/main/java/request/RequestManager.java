package request;

import com.android.volley.Response;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Requestmanager class for volley library. Tracks requests and cancels
 * them.
 */
public interface RequestManager {
	
	/**
	 * String response listener for consistency
	 */
	public interface StringResponseListener extends Response.Listener<String>{}
	
	/**
	 * Null correct where the {@link #request(ServerRequest)} method would
	 * otherwise crash when listener is null.
	 * <br> Scheduled request will run once immediately and then repeat at the specified interval
	 * @param request Request to be sent to the server
	 * @param period Period between requests
	 * @param unit Time unit of the period
	 * @return Future of the scheduled request
	 */
	public ScheduledFuture<?> request(ServerRequest request, long period, TimeUnit unit);

	/**
	 * Sends a single request to the server
	 * @param request Request to be sent to the server
	 */
	public void request(ServerRequest request);
	
	/**
	 * Start the request handling executors
	 */
	public void start();
	
	/**
	 * Stop the request queue and the executors
	 */
	public void stop();
	
	/**
	 * Closes the schedule request associated with future
	 */
	public void stopRequest(ScheduledFuture<?> future);
	
	/**
	 * @return True if Volley is started, false otherwise
	 */
	public boolean started();
}
