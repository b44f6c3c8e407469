/*
 * Second-level entry: id, display name, and the company used for row grouping.
 */
package hk.m4s.pro.carman.channel.user;

public class UserCarType2 {
	public String id;
	public String name;
	public String company;

	public UserCarType2() {}

}
