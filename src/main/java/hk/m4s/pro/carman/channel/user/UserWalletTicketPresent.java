/*
 * Holds one present_record entry: its time, getter_tel and getter_name strings.
 */
package hk.m4s.pro.carman.channel.user;

public class UserWalletTicketPresent {
	public String time;
	public String getterTel;
	public String getterName;
}
