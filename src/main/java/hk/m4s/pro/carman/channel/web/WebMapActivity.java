/*
 * Shows a shop's web page from the web_url extra under the name extra as title, and offers a call
 * to web_tel and a map app opened on the latitude and longitude extras with the name as query.
 * onCreate reads the extras and sets up the page; onClick, the buttons' handler, reads tel and the
 * intent again.
 */
package hk.m4s.pro.carman.channel.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;

/**
 * 商户详情页：商户网页，拨打商户电话，从当前位置导航到商户
 */
public class WebMapActivity extends Activity {
	private String tel;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_map);
		((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("name"));
		// Kept for the call button; when it is null or empty that button is hidden, so the call
		// case in onClick is only reached with a number.
		tel = getIntent().getStringExtra("web_tel");
		if (tel == null || tel.equals("")) {
			findViewById(R.id.web_call).setVisibility(View.GONE);
		}
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading the url in the same view and returning true keeps followed links inside this
		// page instead of handing them to another browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("web_url"));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_call:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
			break;
		case R.id.web_nav:
			// 以当前位置为起点，按商户名称导航
			Intent intent = getIntent();
			// A missing coordinate extra falls back to 0, so with neither extra the geo uri begins
			// 0.0,0.0.
			Uri uri = Uri.parse("geo:" + intent.getDoubleExtra("latitude", 0) + "," + intent.getDoubleExtra("longitude", 0)
					+ "?q=" + intent.getStringExtra("name"));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
	}
}
