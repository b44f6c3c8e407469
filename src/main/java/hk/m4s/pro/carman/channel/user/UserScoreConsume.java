/*
 * Plain holder for one spent-points entry, filled from the score-info reply and shown by
 * UserScoreConsumeAdapter.
 */
package hk.m4s.pro.carman.channel.user;

public class UserScoreConsume {

	public String day;
	public String minute;
	public String content;
	public String score;
}
