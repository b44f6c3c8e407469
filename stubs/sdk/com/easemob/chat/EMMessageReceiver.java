/* Stand-in for the Easemob chat SDK (a chat service, not served by any registry): the service's incoming messages
 * reach the app as the broadcast ACTION_RECEIVE, which the manifest hands to this receiver. Extras: "from" (the
 * sender's user name), then "text" for a text message or "action" for a command message; every other string extra is
 * an attribute of the message (im_type, pay_key, video_id, car_id …). */
package com.easemob.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EMMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.easemob.chat.action.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("text");
		EMMessage message = new EMMessage(text == null ? EMMessage.Type.CMD : EMMessage.Type.TXT, EMMessage.Direct.RECEIVE);
		if (text != null) {
			message.addBody(new TextMessageBody(text));
		}
		for (String key : intent.getExtras().keySet()) {
			if (intent.getExtras().get(key) instanceof String && !key.equals("from") && !key.equals("text") && !key.equals("action")) {
				message.setAttribute(key, intent.getStringExtra(key));
			}
		}
		EMChatManager.getInstance().receive(intent.getStringExtra("from"), message);
	}
}
