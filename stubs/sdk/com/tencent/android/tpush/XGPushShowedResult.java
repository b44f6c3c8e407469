/* Stand-in for Tencent XG push (not served by any registry): a notification that was shown. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
	private final Intent intent;

	XGPushShowedResult(Intent intent) {
		this.intent = intent;
	}

	public String getCustomContent() {
		return intent.getStringExtra("custom_content");
	}
}
