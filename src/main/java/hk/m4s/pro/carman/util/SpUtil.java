/*
 * Reads and writes strings in the app's preferences file through one editor made in the
 * constructor.
 */
package hk.m4s.pro.carman.util;

import android.content.Context;
import android.content.SharedPreferences;

import hk.m4s.pro.carman.main.Const;

/**
 * The app's preferences (the same file as MyApplication.sp), written value by value.
 */
public class SpUtil {

	private final SharedPreferences sp;
	private final SharedPreferences.Editor editor;

	public SpUtil(Context context) {
		sp = context.getSharedPreferences(Const.SHARED_PREFER_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putVal(String key, String value) {
		// Only staged: nothing is saved or seen by getString until commit.
		editor.putString(key, value);
	}

	public void commit() {
		// Writes every staged value at once, synchronously on the calling thread.
		editor.commit();
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}
}
