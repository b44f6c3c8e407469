/*
 * Holds one shop parsed from the server's shop_list array.
 */
package hk.m4s.pro.carman.plugin.differentstore;

public class Store {
	public String id;
	public double longitude, latitude;
	public String name;
	public String addr;
	public String tel;
	public int type;
	public String url;
	public String menu_id;
}
