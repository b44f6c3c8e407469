/*
 * Plain holder of three public String fields; nothing checks their contents.
 */
package hk.m4s.pro.carman.channel.user;

public class UserWalletTicketConsume {
	public String time;
	public String count;
	public String comName;
}
