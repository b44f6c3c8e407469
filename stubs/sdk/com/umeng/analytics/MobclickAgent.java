/* Stand-in for Umeng analytics (not served by any registry): an outside statistics service; it records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void onResume(Context context) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onPause(Context context) {
	}
}
