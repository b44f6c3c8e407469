/* Stand-in for Tencent XG push (not served by any registry): a message passed through to the app. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
	private final Intent intent;

	XGPushTextMessage(Intent intent) {
		this.intent = intent;
	}

	public String getCustomContent() {
		return intent.getStringExtra("custom_content");
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [content=" + intent.getStringExtra("content") + ", customContent=" + getCustomContent() + "]";
	}
}
