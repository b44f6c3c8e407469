package hk.m4s.pro.carman.channel.usedcar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import hk.m4s.pro.carman.R;

/**
 * The used car tab as a screen of its own (plug-in "M4S_UsedCarView" of an activity).
 */
public class UsedCarActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ChannelUsedCarFragment(getString(R.string.used_cartitle))).commit();
	}
}
