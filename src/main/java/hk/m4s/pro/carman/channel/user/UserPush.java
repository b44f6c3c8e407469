/*
 * Holds one push setting as three strings, id, name and value, each with a getter and setter and
 * no other logic.
 */
package hk.m4s.pro.carman.channel.user;

/**
 * 用户推送
 */
public class UserPush {
	private String push_id;
	private String push_name;
	/**
	 * Value of the push setting, kept as a string.
	 */
	private String push_val;
	
	public String getPush_val() {
		return push_val;
	}
	
	public void setPush_val(String push_val) {
		this.push_val = push_val;
	}
	
	
	public String getPush_id() {
		return push_id;
	}

	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}

	public String getPush_name() {
		return push_name;
	}
	
	public void setPush_name(String push_name) {
		this.push_name = push_name;
	}
}
