package com.search.gurbani.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single volley request queue, made on first use with the application context.
 */
public class VolleyRequestQueue {
	private static VolleyRequestQueue sInstance;

	private final RequestQueue mRequestQueue;

	private VolleyRequestQueue(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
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
