package com.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import hk.m4s.pro.carman.channel.sos.SOSActivity;

/**
 * Shows the photo being picked; pickType says whose it is (3: the rescue form's, SOSActivity.bmpPhoto).
 */
public class PhotoPickView extends ImageView {
	public static int pickType;

	public PhotoPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (pickType == 3) {
			setImageBitmap(SOSActivity.bmpPhoto);
		}
	}
}
