/*
 * Mutable holder of one insurance product's text fields, each a string that stays null until its
 * setter runs. It has a getter and a setter for each of the seven fields. InsuranceItemAdapter
 * shows only the names, times and counts.
 */
package hk.m4s.pro.carman.channel.insurance;

/**
 * An insurance product of the list.
 */
public class InsuranceBeen {
	private String names;
	private String times;
	private String counts;
	private String tel;
	private String web_url;
	private String insurance_id;
	private String insurance_type_id;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getInsurance_id() {
		return insurance_id;
	}

	public void setInsurance_id(String insurance_id) {
		this.insurance_id = insurance_id;
	}

	public String getInsurance_type_id() {
		return insurance_type_id;
	}

	public void setInsurance_type_id(String insurance_type_id) {
		this.insurance_type_id = insurance_type_id;
	}
}
