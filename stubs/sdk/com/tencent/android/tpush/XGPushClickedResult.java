/* Stand-in for Tencent XG push (not served by any registry): a notification the user acted on, read from the
 * broadcast's extras "action_type" (0: clicked) and "custom_content". */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
	private final Intent intent;

	XGPushClickedResult(Intent intent) {
		this.intent = intent;
	}

	public long getActionType() {
		return intent.getLongExtra("action_type", 0);
	}

	public String getCustomContent() {
		return intent.getStringExtra("custom_content");
	}
}
