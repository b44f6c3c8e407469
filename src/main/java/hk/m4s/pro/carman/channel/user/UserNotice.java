/*
 * Plain data holder for one notice: ids, title, URL, time parts and a read flag.
 */
package hk.m4s.pro.carman.channel.user;

public class UserNotice {

	public String id;
	public String userType;
	public String title;
	public String url;
	public String minute;
	public String day;
	public boolean isRead;
	
}
