/*
 * One car brand from brand_list; cb holds its series.
 */
package hk.m4s.pro.carman.channel.user;

import java.util.ArrayList;

public class UserCarType1 {
	public String abc;
	public String logo;
	public String name;
	public ArrayList<UserCarType2> cb;

	public UserCarType1() {}

}
