/*
 * One consume record holding time, count and comName.
 */
package hk.m4s.pro.carman.channel.user;

/**
 * 消费明细实体类
 */
public class UserWalletCountCardConsume {
	public String time,count,comName;
}
