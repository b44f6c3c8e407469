/* Stand-in for the Easemob chat SDK (a chat and sign-in service, not served by any registry). Login accepts the
 * account the app's backend issued (a non-empty user name and password) and answers on a thread of its own, as the
 * SDK does; conversations keep their messages in memory, by the other side's user name. A message is sent on a thread
 * of its own: it is sent when it has a receipt and someone is logged in, else it fails. Incoming messages come from
 * EMMessageReceiver; the event listeners are told of them. Logout ends the session: conversations and listeners go. */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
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
		listeners.clear();
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.status = EMMessage.Status.INPROGRESS;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (message.to == null || !isLoggedIn()) {
					message.status = EMMessage.Status.FAIL;
					callback.onError(-1, message.to == null ? "no receipt" : "not logged in");
					return;
				}
				message.status = EMMessage.Status.SUCCESS;
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** A message from the service: a text joins its sender's conversation, and the listeners are told. */
	void receive(String from, EMMessage message) {
		List<EMEventListener> told;
		synchronized (this) {
			if (message.type == EMMessage.Type.TXT) {
				getConversation(from).addMessage(message);
			}
			told = new ArrayList<EMEventListener>(listeners);
		}
		EMNotifierEvent.Event event = message.type == EMMessage.Type.TXT ? EMNotifierEvent.Event.EventNewMessage : EMNotifierEvent.Event.EventNewCMDMessage;
		for (EMEventListener listener : told) {
			listener.onEvent(new EMNotifierEvent(event, message));
		}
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
