package com.view.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import hk.m4s.pro.carman.R;

/**
 * Shows the photo of PhotoPickView.pickType for the user to take (RESULT_OK) or drop.
 */
public class PhotoPickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pick);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.photo_pick_ok) {
			setResult(RESULT_OK);
		}
		finish();
	}
}
