package hk.m4s.pro.carman.chat;

import android.app.Activity;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import hk.m4s.pro.carman.channel.carbusiness.ChatActivity;
import hk.m4s.pro.carman.main.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat helper of this app: logout, the chat screens that are open, and the chat service's events.
 */
public class ChatHXSDKHelper extends HXSDKHelper {

	private final List<Activity> activityList = new ArrayList<Activity>();

	public static ChatHXSDKHelper getInstance() {
		return (ChatHXSDKHelper) HXSDKHelper.getInstance();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * A new text shows in the open chats. The workshop's command that carries video_id and car_id (it opens its camera
	 * for the user's car) goes to MainActivity ("dilog") and to the video screen ("123").
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
			String videoId = message.getStringAttribute("video_id", null);
			String carId = message.getStringAttribute("car_id", null);
			if (videoId != null && carId != null) {
				MyApplication.getInstance().sendBroadcast(new Intent("dilog").putExtra("video_id", videoId).putExtra("car_id", carId));
				MyApplication.getInstance().sendBroadcast(new Intent("123").putExtra("video_id", videoId));
			}
			return;
		}
		for (final Activity activity : activityList) {
			if (activity instanceof ChatActivity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ChatActivity) activity).refresh();
					}
				});
			}
		}
	}
}
