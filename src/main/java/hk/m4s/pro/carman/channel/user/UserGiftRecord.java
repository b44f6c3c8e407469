/*
 * Plain data holder for one gift row shown by UserGiftRecordAdapter.
 */
package hk.m4s.pro.carman.channel.user;

public class UserGiftRecord {

	public String id;
	public String imgUrl;
	public String name;
	public String time;
	public String number;
	public int isGet;
	
}
