package hk.m4s.pro.carman.channel.user;

/**
 * A security question of the pay password: its key, its text and (for the user's own) the answer.
 */
public class WorkBean {
	private String name;
	private String keycode;
	private String answer;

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

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
