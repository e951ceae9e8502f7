package com.search.gurbani.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's single volley request queue, made and started on first use with the application
 * context; responses are delivered on the main thread.
 */
public class VolleyRequestQueue {
	private static VolleyRequestQueue sInstance;

	private final RequestQueue mRequestQueue;

	private VolleyRequestQueue(Context context) {
		// The same queue as Volley.newRequestQueue makes, with HttpURLConnection as the http stack.
		File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
		mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	public static synchronized VolleyRequestQueue getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyRequestQueue(context);
		}
		return sInstance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
