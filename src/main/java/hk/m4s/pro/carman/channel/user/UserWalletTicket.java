/*
 * Plain holder for one wallet ticket shown in the ticket list.
 */
package hk.m4s.pro.carman.channel.user;

public class UserWalletTicket {
	public String id;
	public String validYear;
	public String validMonthDay;
	public String name;
	public String state;
}
