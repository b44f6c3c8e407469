/*
 * Serializable holder for one cart line that GoodsorderActivity receives as a List in the "list"
 * intent extra; every field is kept as a String, so readers parse the numbers themselves.
 */
package hk.m4s.pro.carman.channel.product;

import java.io.Serializable;

/**
 * Goods in the cart: id, name, unit price, count, logo, the most one may buy, page, and whether it is checked ("1").
 */
public class GoodsBeen implements Serializable {
	/**
	 * Pinned so the serialized form passed between activities keeps a stable class version.
	 */
	private static final long serialVersionUID = 1L;
	private String goods_id;
	private String goods_name;
	/**
	 * Unit price as text; GoodsorderActivity multiplies Double.parseDouble of it by the parsed
	 * count, so it must be a plain decimal such as "12.50".
	 */
	private String moneys;
	private String goods_count;
	private String url;
	private String maxCount;
	private String web_url;
	private String isCheck;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getMoneys() {
		return moneys;
	}

	public void setMoneys(String moneys) {
		this.moneys = moneys;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
}
