/*
 * Holds one purchase record row parsed from the gift list reply.
 */
package hk.m4s.pro.carman.channel.product;

public class UserBuyRecord {
	public String id;
	public String imgUrl;
	public String name;
	public String time;
	public int isGet;	//是否領取 0否 1是
}
