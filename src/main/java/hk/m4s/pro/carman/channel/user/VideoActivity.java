/*
 * Declares no members and extends nothing, so it is neither an Activity nor called by any code
 * here.
 */
package hk.m4s.pro.carman.channel.user;

public class VideoActivity {
}
