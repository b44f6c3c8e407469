/*
 * Builds a web tab from its arguments. The title is set, each bar is shown only for "1", and the
 * start URL gets the company id appended as comid. JavaScript is enabled and every link opens in
 * the same view. The four browse buttons go back, reload, return to the start URL or go forward.
 */
package hk.m4s.pro.carman.channel.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;

/**
 * A web page tab: the arguments title, top and bottom ("1" shows the title bar or the browse bar) and url.
 */
public class ChannelWebFragment extends Fragment implements View.OnClickListener {
	private ProgressWebView webView;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_web, container, false);
		// The fragment must be created with an arguments bundle; getArguments is used without a
		// null check.
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.web_title)).setText(args.getString("title"));
		// Any value other than "1", including a missing one, hides the bar.
		view.findViewById(R.id.web_top).setVisibility("1".equals(args.getString("top")) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.web_bottom).setVisibility("1".equals(args.getString("bottom")) ? View.VISIBLE : View.GONE);
		int[] buttons = { R.id.web_previous, R.id.web_refresh, R.id.web_home, R.id.web_next };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		webView = (ProgressWebView) view.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// Stored so Home can return to it. For example, a url argument of /page becomes
		// /page?comid= followed by Const.COMID.
		url = args.getString("url") + "?comid=" + Const.COMID;
		webView.loadUrl(url);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_previous:
			webView.goBack();
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		case R.id.web_home:
			webView.loadUrl(url);
			break;
		case R.id.web_next:
			webView.goForward();
			break;
		}
	}
}
