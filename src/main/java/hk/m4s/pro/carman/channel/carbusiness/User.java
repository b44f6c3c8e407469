/*
 * Plain holder of a chat contact's username, nick and avatar, with one getter and setter each;
 * there are no checks, so unset fields stay null.
 */
package hk.m4s.pro.carman.channel.carbusiness;

/**
 * 聊天联系人（顾问）：环信用户名、昵称、头像
 */
public class User {
	private String username;
	private String nick;
	private String avatar;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
