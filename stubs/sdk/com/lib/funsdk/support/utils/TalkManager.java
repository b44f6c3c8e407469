/* Stand-in for FunSDK's TalkManager (not served by any registry): talking to a camera's speaker. No camera answers
 * here, so it only keeps whether the talk is on. */
package com.lib.funsdk.support.utils;

import com.lib.funsdk.support.models.FunDevice;

public class TalkManager {
	private final FunDevice device;
	private boolean talking;

	public TalkManager(FunDevice device) {
		this.device = device;
	}

	public void onStartThread() {
	}

	public void onStartTalk() {
		talking = true;
	}

	public void onStopThread() {
	}

	public void onStopTalk() {
		talking = false;
	}
}
