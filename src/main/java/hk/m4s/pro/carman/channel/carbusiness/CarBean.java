/*
 * Serializable data holder for one car row: plain String fields with getters and setters, a
 * JSONArray of bound users and a nested list of child CarBean entries. CarBusinessAdapter reads
 * isBind, car_type_name, the JSONArray entries and the child list to decide how each row is drawn.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CarBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String car_id;
	private String car_cutstom;
	private String car_selectuser;
	private String car_user_head;
	private String car_type_name;
	private String ischeck;
	/**
	 * CarBusinessAdapter calls equals on this against "1" and "0" without a null check, so it must
	 * be set before a row is bound.
	 */
	private String isBind;
	private String type;
	private String im_key;
	private String tel;

	/**
	 * CarBusinessAdapter reads each element as an object with username, im_id and tel keys.
	 */
	private JSONArray json;

	/**
	 * Starts as an empty ArrayList, so getList returns non-null unless setList is given null. Its
	 * entries feed the grid adapter of the row.
	 */
	private List<CarBean> list = new ArrayList<CarBean>();

	public String getCar_user_head() {
		return car_user_head;
	}

	public void setCar_user_head(String car_user_head) {
		this.car_user_head = car_user_head;
	}

	public String getCar_type_name() {
		return car_type_name;
	}

	public void setCar_type_name(String car_type_name) {
		this.car_type_name = car_type_name;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public JSONArray getJson() {
		return json;
	}

	public void setJson(JSONArray json) {
		this.json = json;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIm_key() {
		return im_key;
	}

	public void setIm_key(String im_key) {
		this.im_key = im_key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCar_selectuser() {
		return car_selectuser;
	}

	public void setCar_selectuser(String car_selectuser) {
		this.car_selectuser = car_selectuser;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar_cutstom() {
		return car_cutstom;
	}

	public void setCar_cutstom(String car_cutstom) {
		this.car_cutstom = car_cutstom;
	}

	public List<CarBean> getList() {
		return list;
	}

	public void setList(List<CarBean> list) {
		this.list = list;
	}
}
