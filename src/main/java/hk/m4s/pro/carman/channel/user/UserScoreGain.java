/*
 * Plain holder for one earned-points entry, filled from the score-records reply and shown by
 * UserScoreGainAdapter.
 */
package hk.m4s.pro.carman.channel.user;

public class UserScoreGain {

	public String time;
	public String reason;
	public String score;

}
