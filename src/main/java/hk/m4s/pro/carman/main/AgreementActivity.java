/*
 * Shows the user agreement page named by the agreement_url prefs, with its title from
 * agreement_url_title, a back button, and links followed inside the page.
 */
package hk.m4s.pro.carman.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;

/**
 * The user agreement: the web page of the config's agreement_url.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = MyApplication.getInstance();
		// getInstance can be null here; the object from getApplication is used instead and init
		// sets the instance before app.sp is read below.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_rule);
		findViewById(R.id.web_top).setVisibility(View.VISIBLE);
		findViewById(R.id.web_bottom).setVisibility(View.GONE);
		((TextView) findViewById(R.id.web_title)).setText(app.sp.getString("agreement_url_title", "用户协议"));
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With no stored url the page loaded is only ?comid= followed by Const.COMID.
		webView.loadUrl(app.sp.getString("agreement_url_url", "") + "?comid=" + Const.COMID);
	}
}
