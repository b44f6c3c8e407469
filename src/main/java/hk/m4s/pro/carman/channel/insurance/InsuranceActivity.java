package hk.m4s.pro.carman.channel.insurance;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import hk.m4s.pro.carman.R;

/**
 * The insurance tab as a screen of its own (plug-in "M4S_InsuranceView" of an activity).
 */
public class InsuranceActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ChannelInsuranceFragment(getString(R.string.insurance_title))).commit();
	}
}
