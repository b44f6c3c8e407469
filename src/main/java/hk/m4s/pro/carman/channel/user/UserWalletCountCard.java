/*
 * One count card row derived from a count_card_list entry.
 */
package hk.m4s.pro.carman.channel.user;

/**
 * 计次卡实体类
 */
public class UserWalletCountCard {
	public String id,name,count,validYear,validMonthDay;
}
