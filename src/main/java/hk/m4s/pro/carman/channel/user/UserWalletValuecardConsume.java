/*
 * Holds one consume_record_list entry; content is null when the entry lacks it.
 */
package hk.m4s.pro.carman.channel.user;

public class UserWalletValuecardConsume {
	public String time;
	public String content;
	public String money;
	public String comName;
}
