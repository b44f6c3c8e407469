package hk.m4s.pro.carman.channel.web;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A configured web page as a screen: it holds the web tab, with the extras title, top, bottom and url as its arguments.
 */
public class WebActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChannelWebFragment fragment = new ChannelWebFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}
}
