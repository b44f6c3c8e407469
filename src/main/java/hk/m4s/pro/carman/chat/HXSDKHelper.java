package hk.m4s.pro.carman.chat;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;

/**
 * The app's hold on the chat SDK: one instance, made when the application starts.
 */
public abstract class HXSDKHelper implements EMEventListener {

	private static HXSDKHelper me;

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
	 * The screens are ready: from now on the chat service's incoming events come to onEvent.
	 */
	public void notifyForRecevingEvents() {
		EMChatManager.getInstance().registerEventListener(this);
	}
}
