/*
 * Hosts ChannelSelectUserFragent as the whole screen; because the host is this activity, the
 * fragment shows its back button.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import hk.m4s.pro.carman.R;

/**
 * 选择顾问（车业务、活动按钮进入），内容同顾问频道
 */
public class SelectUserActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped after recreation, when the fragment manager restores the fragment on its own.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ChannelSelectUserFragent(getString(R.string.slect_user))).commit();
		}
	}
}
