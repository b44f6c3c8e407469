/*
 * Holds one Volley queue and an image loader on it, both built by init and shared through static
 * getters; until init runs the getters return null and addRequest cannot be used.
 */
package hk.m4s.pro.carman.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue and image loader.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void init(Context context) {
		if (mRequestQueue != null) {
			// Stops the old queue's threads before it is replaced, so a repeated init does not
			// leave them running.
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// LruCache counts entries by default, so this keeps the 20 most recently used bitmaps.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// The tag lets the caller cancel its requests together with cancelAll(tag).
		request.setTag(tag);
		mRequestQueue.add(request);
	}
}
