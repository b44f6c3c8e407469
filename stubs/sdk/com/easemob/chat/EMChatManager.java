/* Stand-in for the Easemob chat SDK (a chat and sign-in service, not served by any registry). Login accepts the
 * account the app's backend issued (a non-empty user name and password) and answers on a thread of its own, as the
 * SDK does; conversations keep their messages in memory, by the other side's user name. */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;
	private String currentUserNick;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
					callback.onError(-1005, "invalid user or password");
					return;
				}
				synchronized (instance) {
					currentUser = username;
				}
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	public List<String> getContactUserNames() {
		return new ArrayList<String>(conversations.keySet());
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		currentUserNick = nick;
		return isLoggedIn();
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}
}
