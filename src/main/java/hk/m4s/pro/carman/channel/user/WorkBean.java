package hk.m4s.pro.carman.channel.user;

/**
 * A security question of the pay password: its key and its text.
 */
public class WorkBean {
	private String name;
	private String keycode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeycode() {
		return keycode;
	}

	public void setKeycode(String keycode) {
		this.keycode = keycode;
	}
}
