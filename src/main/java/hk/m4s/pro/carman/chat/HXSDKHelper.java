package hk.m4s.pro.carman.chat;

import com.easemob.chat.EMChatManager;

/**
 * The app's hold on the chat SDK: one instance, made when the application starts.
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;
	private boolean receivingEvents;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	/**
	 * The screens are ready: messages may be shown from now on.
	 */
	public void notifyForRecevingEvents() {
		receivingEvents = true;
	}
}
