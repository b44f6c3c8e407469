/*
 * Keeps app files in one folder per dir under external storage, with each path built by makeFile,
 * and also fetches files over HTTP into memory. Every file helper goes through makeFile, which
 * creates the folder as a side effect, so even exists, read and delete calls leave the folder
 * behind. Failures are printed and swallowed: writeFile returns nothing, downloadFile returns
 * null, and readBitmap gets null from BitmapFactory when the file is missing or is not a picture.
 */
package com.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import hk.m4s.pro.carman.main.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's file store: &lt;external storage&gt;/m4s4/B10001/&lt;dir&gt;/&lt;name&gt; (Const.APP_PATH), which clearing the cache empties.
 */
public class MediaFileManager {

	public static File makeFile(Context context, String dir, String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), Const.APP_PATH + dir);
		folder.mkdirs();
		return new File(folder, name);
	}

	public static boolean fileExists(Context context, String dir, String name) {
		return makeFile(context, dir, name).exists();
	}

	public static void writeFile(Context context, String dir, String name, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(makeFile(context, dir, name));
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void delete(Context context, String dir, String name) {
		makeFile(context, dir, name).delete();
	}

	public static Bitmap readBitmap(Context context, String dir, String name) {
		return BitmapFactory.decodeFile(makeFile(context, dir, name).getAbsolutePath());
	}

	/**
	 * GETs the url; null when it fails.
	 */
	public static byte[] downloadFile(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the picture so that its longer side is near targetSize.
	 */
	public static Bitmap decodeSampledBitmapFromFile(File file, int targetSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads bounds only: it fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int size = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size while halving still keeps the longer side at or above
		// targetSize. For 4000 px with target 1000 the size goes 1, 2, then 4, since 4000/8 = 500
		// < 1000, so the decoded side is 1000. A picture already under targetSize decodes at full
		// size.
		while (size / (options.inSampleSize * 2) >= targetSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
