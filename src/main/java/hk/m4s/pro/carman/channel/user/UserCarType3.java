/*
 * Third-level entry: id, the year used for grouping, and display name.
 */
package hk.m4s.pro.carman.channel.user;

public class UserCarType3 {
	public String id;
	public String year;
	public String name;

	public UserCarType3() {}

}
