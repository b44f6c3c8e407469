/*
 * Serializable value holder for one shop item, with every field stored as a String; number starts
 * at "1", so a new item counts as one unit.
 */
package hk.m4s.pro.carman.channel.product;

import java.io.Serializable;

/**
 * Goods of the shop: its id, name, prices, buyers, page and logo; number is how many the local cart holds.
 */
public class ShopBeen implements Serializable {
	/**
	 * Pinned so the serialized form stays readable when passed between components.
	 */
	private static final long serialVersionUID = 1L;
	private String shop_id;
	private String name;
	private String newprice;
	private String oldprice;
	private String counts;
	private String web_url;
	private String url;
	/**
	 * Kept as text, not a number: callers that do arithmetic on it must parse it first.
	 */
	private String number = "1";

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Kept as text exactly as received; no parsing happens here.
	 */
	public String getNewprice() {
		return newprice;
	}

	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
