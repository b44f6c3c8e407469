/*
 * Holds one points gift's id, name, score, stock, image and detail link, all as strings.
 */
package hk.m4s.pro.carman.channel.gift;

/**
 * 积分礼品
 */
public class Gift {

	public String id;
	public String name;
	public String score;
	public String left;
	public String imgUrl;
	public String detailUrl;

}
