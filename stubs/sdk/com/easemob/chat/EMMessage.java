/* Stand-in for the Easemob chat SDK (not served by any registry): one chat message with its attributes. */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one message in memory: string attributes, a single body, and a receipt that
 * EMChatManager.sendMessage needs before reporting success.
 */
public class EMMessage {
	public enum Type {
		TXT, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	final Type type;
	public Direct direct;
	public volatile Status status = Status.CREATE;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private MessageBody body;
	String to;
	private final long msgTime = System.currentTimeMillis();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
