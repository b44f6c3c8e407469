package hk.m4s.pro.carman.volley;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image that shows a local picture until its url's image has come.
 */
public class CustomNetworkImageView extends NetworkImageView {

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocalImageRes(int resId) {
		setImageResource(resId);
	}
}
