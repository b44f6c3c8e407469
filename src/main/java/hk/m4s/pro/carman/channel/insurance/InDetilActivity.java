/*
 * Shows an insurance product's page from the "url" extra with JavaScript on, keeps link navigation
 * inside the WebView, and dials the "tel" extra when the call button is pressed.
 */
package hk.m4s.pro.carman.channel.insurance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;

/**
 * An insurance product: its web page, and a call to its phone.
 */
public class InDetilActivity extends Activity {
	private String tel;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_detil);
		// Read once here for onClick. A missing extra leaves tel null, and string joining then
		// makes the URI "tel:null".
		tel = getIntent().getStringExtra("tel");
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		// Links load in this WebView by loading them here and returning true.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.in_detil_call:
			// ACTION_CALL dials at once rather than showing the dialer, and needs the CALL_PHONE
			// permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
			break;
		}
	}
}
