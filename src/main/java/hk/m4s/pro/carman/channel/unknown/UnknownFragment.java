/*
 * Shows a placeholder tab whose only content is a title, given to the constructor or else a
 * default Chinese label.
 */
package hk.m4s.pro.carman.channel.unknown;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

/**
 * The tab of a plug-in this version does not know: its label and a hint.
 */
@SuppressLint("ValidFragment")
public class UnknownFragment extends Fragment {
	/**
	 * Default label, kept when the no-argument constructor is used, which is the one the system
	 * calls when it recreates a fragment.
	 */
	private String title = "未知插件";

	public UnknownFragment() {
	}

	public UnknownFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unknown, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		return view;
	}
}
