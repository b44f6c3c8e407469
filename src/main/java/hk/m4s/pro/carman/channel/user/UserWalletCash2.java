/*
 * One cash payment row that also carries a consume time.
 */
package hk.m4s.pro.carman.channel.user;

/**
 * 现金实体类
 */
public class UserWalletCash2 {
	public String time,id,money,content,consume;
}
