/* Stand-in for FunSDK's FunVideoView (not served by any registry), a video renderer: no camera answers here, so
 * opening a device's stream reports buffering, then a network error (MediaPlayer.MEDIA_ERROR_IO), on the main
 * thread. Stopping drops what is pending. */
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lib.funsdk.support.models.FunStreamType;

public class FunVideoView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	private FunStreamType streamType = FunStreamType.STREAM_MAIN;
	private boolean sound;
	private boolean paused;

	public FunVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		infoListener = l;
	}

	/** Opens the stream of the device with this serial (or LAN address). */
	public void setRealDevice(String snOrIp) {
		stopPlayback();
		handler.post(new Runnable() {
			public void run() {
				if (infoListener != null) {
					infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
				}
				if (errorListener != null) {
					errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				}
			}
		});
	}

	public void stopPlayback() {
		handler.removeCallbacksAndMessages(null);
	}

	public void setMediaSound(boolean on) {
		sound = on;
	}

	public void setStreamType(FunStreamType type) {
		streamType = type;
	}

	public void stopRecordVideo() {
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
