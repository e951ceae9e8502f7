package com.search.gurbani.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's single volley request queue, made and started with the first request it is given;
 * responses are delivered on the main thread.
 */
public class VolleyRequestQueue {
	private static VolleyRequestQueue sInstance;

	private final Context mContext;

	/** Made with the first request. */
	private RequestQueue mRequestQueue;

	private VolleyRequestQueue(Context context) {
		// The application context, so the lasting singleton keeps no activity alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * The first caller's context is used; later ones are ignored.
	 */
	public static synchronized VolleyRequestQueue getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyRequestQueue(context);
		}
		return sInstance;
	}

	/**
	 * Synchronized so two first requests on different threads cannot each create and start a
	 * queue.
	 */
	public synchronized <T> void addToRequestQueue(Request<T> request) {
		if (mRequestQueue == null) {
			// The same queue as Volley.newRequestQueue makes, with HttpURLConnection as the http
			// stack.
			File cacheDir = new File(mContext.getCacheDir(), "volley");
			mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			// start launches the cache and network dispatcher threads; without it added requests
			// are never processed.
			mRequestQueue.start();
		}
		mRequestQueue.add(request);
	}
}
