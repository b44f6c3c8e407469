/* Stand-in for Tencent XG push (not served by any registry): the receiver that turns the push service's broadcasts
 * into callbacks. Actions: ACTION_PUSH_MESSAGE (extras content, custom_content) → onTextMessage; ACTION_FEEDBACK with
 * extra "feedback" = clicked, showed, register, unregister, settag or deltag (extras error_code, custom_content,
 * action_type, token, tag) → the matching callback. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		int errorCode = intent.getIntExtra("error_code", 0);
		String feedback = String.valueOf(intent.getStringExtra("feedback"));
		if (feedback.equals("clicked")) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent));
		} else if (feedback.equals("showed")) {
			onNotifactionShowedResult(context, new XGPushShowedResult(intent));
		} else if (feedback.equals("register")) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
		} else if (feedback.equals("unregister")) {
			onUnregisterResult(context, errorCode);
		} else if (feedback.equals("settag")) {
			onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
		} else if (feedback.equals("deltag")) {
			onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
		}
	}

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
