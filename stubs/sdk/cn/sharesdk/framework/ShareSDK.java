/* Stand-in for ShareSDK (not served by any registry); sharing needs the social apps, which are not here. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
