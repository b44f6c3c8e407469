/*
 * Holds one money_record_list entry: its time and money strings.
 */
package hk.m4s.pro.carman.channel.user;

public class UserWalletValuecardRecharge {
	public String time;
	public String money;
}
