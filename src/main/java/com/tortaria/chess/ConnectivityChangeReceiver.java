/*
 * Receives broadcasts, logs each intent at verbose level and then, if a listener was given,
 * reports the current network as one of three int codes. The listener is fixed at construction and
 * gets only the code, never the intent. The codes are this class's own constants, not the
 * ConnectivityManager type values.
 */
package com.tortaria.chess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public static final String TAG = ConnectivityChangeReceiver.class.getName();
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    private final ConnectivityChangeListener listener;
        
	public ConnectivityChangeReceiver(final ConnectivityChangeListener listener) {
        this.listener=listener;
    }
  
	/**
	 * Reads the active network once; a null network, or any type other than Wi-Fi and mobile,
	 * yields TYPE_NOT_CONNECTED.
	 */
	private int getConnectivityStatus(Context context) {
		final ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo networkInfo = conn.getActiveNetworkInfo();
	    if (networkInfo != null){
	    	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	    		return TYPE_WIFI;
	    	}
	    	if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	    		return TYPE_MOBILE;
	    	}
	    }
	    return TYPE_NOT_CONNECTED;
	}
  
	@Override
	public void onReceive(Context context, Intent intent) {
		debugIntent(intent, TAG);
		// With a null listener the intent is still logged, but the network is not queried.
		if (listener!=null){
			final int type = getConnectivityStatus(context);
			listener.onConnectivityChange(type);
		}
    }
	
	private void debugIntent(Intent intent, String tag) {
	    Log.v(tag, "action: " + intent.getAction());
	    Log.v(tag, "component: " + intent.getComponent());
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	      // Writes one verbose line per extra, with key and value.
	      for (String key: extras.keySet()) {
	        Log.v(tag, "key [" + key + "]: " +
	            extras.get(key));
	      }
	    }
	    else {
	      Log.v(tag, "no extras");
	    }
	  }

    public interface ConnectivityChangeListener{
        public void onConnectivityChange(final int type);
    }
}
