package hk.m4s.pro.carman.channel.photoview;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import hk.m4s.pro.carman.R;

/**
 * The photo tab as a screen of its own (plug-in "M4S_PhotoView" of an activity).
 */
public class PhotoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ChannelPhotoFragment(getString(R.string.photo_title))).commit();
	}
}
