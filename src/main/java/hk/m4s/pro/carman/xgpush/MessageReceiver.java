/*
 * Receives the XG push SDK callbacks. Registration, unregistration, tag set and delete results,
 * shown notifications and pass-through messages are only turned into text and written to the error
 * log through show. Only a notification click with action type 0 does more: it parses the click's
 * custom content as JSON and opens a notice or activity detail screen. The receiver keeps no state
 * between callbacks.
 */
package hk.m4s.pro.carman.xgpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import hk.m4s.pro.carman.channel.activity.MyActivityDetailActivity;
import hk.m4s.pro.carman.channel.notice.NoticeDetaileActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

	public static final String LogTag = "TPushReceiver";

	/**
	 * The context argument is not used; every message goes only to Log.e under a fixed tag, and
	 * nothing appears on screen.
	 */
	private void show(Context context, String text){
		Log.e("信鸽推送",text);
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String show = "您有1条新通知，自定义参数：" + notifiShowedRlt.getCustomContent();

		show(context,show);
	}

	// 反注册回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// An errorCode of 0 means success; any other value is appended to the failure text so the
		// code shows up in the log.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}

		show(context,text);
	}

	// 设置标签回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

		show(context,text);
	}

	// 删除标签回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}

		show(context,text);
	}

	// 通知点击回调，actionType=0为该消息被点击，按自定义参数跳转
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}

		// Only action type 0 (the notification was clicked) is handled; any other action type ends
		// the callback without doing anything.
		if(message.getActionType()==0){
			try {
				String msg = message.getCustomContent();
				System.out.println(msg);
				// Null or whitespace-only content is skipped, so an empty string never reaches the
				// JSONObject constructor, which would throw.
				if(msg!=null && !msg.trim().equals("")){
					JSONObject obj = new JSONObject(msg);
					// If plugin_name is missing, or is neither of the two names below, no screen
					// is opened.
					if(obj.has("plugin_name")){
						String pluginName =obj.getString("plugin_name");
						if(pluginName.equals("M4S_NoticeView")){
							Intent intent = new Intent(context,NoticeDetaileActivity.class);
							// NEW_TASK is needed because the receiver's context is not an
							// Activity, and startActivity from a non-Activity context requires it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The notice screen reads the id under notice_id, while the activity
							// screen below reads it under info_id; a missing info_id throws here
							// and lands in the catch, so no screen opens.
							intent.putExtra("notice_id", obj.getString("info_id"));

							if(obj.has("notice_type")){
								intent.putExtra("notice_type", obj.getString("notice_type"));
							}
							intent.putExtra("plugin_name", pluginName);
							// push=true tells the target screen that it was opened from a
							// notification.
							intent.putExtra("push",true);
							context.startActivity(intent);
						}else if(pluginName.equals("M4S_ActivityView")){
							Intent intent = new Intent(context,MyActivityDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("info_id", obj.getString("info_id"));
							intent.putExtra("plugin_name", pluginName);
							intent.putExtra("push",true);
							context.startActivity(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 注册结果回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			// The register result is joined into the text through its toString.
			text = message + "注册成功";
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}

		show(context,text);
	}

	// 消息透传回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息透传:" + message.toString();

		String customContent = message.getCustomContent();
		// The custom content is parsed only to log its "key" value; isNull is true both when the
		// key is absent and when it holds JSON null.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.e(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		show(context,text);

	}
}
