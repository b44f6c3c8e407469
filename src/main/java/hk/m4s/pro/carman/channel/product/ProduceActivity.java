package hk.m4s.pro.carman.channel.product;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The shop channel as a screen of its own.
 */
public class ProduceActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChannelProduceFragment()).commit();
		}
	}
}
