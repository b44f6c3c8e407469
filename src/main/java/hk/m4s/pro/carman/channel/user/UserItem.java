/*
 * Plain data holder pairing an icon resource id with a label, plugName and type.
 */
package hk.m4s.pro.carman.channel.user;

public class UserItem {

	public int iconID;
	public String label;
	public String plugName;
	public String type;
	
}
