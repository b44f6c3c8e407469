/*
 * Holds one entry's id and image from the menu_list array.
 */
package hk.m4s.pro.carman.plugin.differentstore;

public class StoreMenu {
	public String menu_img;
	public String menu_id;

}
