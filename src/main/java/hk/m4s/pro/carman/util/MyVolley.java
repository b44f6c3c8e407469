package hk.m4s.pro.carman.util;

import com.android.volley.RequestQueue;

import hk.m4s.pro.carman.volley.RequestManager;

/**
 * The queue of the plain string requests: the same one as RequestManager's.
 */
public class MyVolley {

	public static RequestQueue getRequestQueue() {
		return RequestManager.getRequestQueue();
	}
}
