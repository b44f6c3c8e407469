/*
 * Shows the usage guide in a JavaScript-enabled web view, loading a URL read from app.sp with a
 * fixed comid query parameter appended. The top bar is always shown. The bottom bar with previous,
 * next, refresh, home and close buttons is shown and wired only when the stored
 * user_guide_url_bottom flag is "1" or absent. Every button routes to the single onClick handler.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

public class UserGuidActivity extends Activity implements View.OnClickListener {
	private ProgressWebView webView;
	private MyApplication app;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_rule);
		webView = (ProgressWebView) findViewById(R.id.webview);
		// 设置透明
		webView.setBackgroundColor(0);
		// Loading the link and returning true keeps every followed link inside this web view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		getIntent();
		RelativeLayout llWeb_Top = (RelativeLayout) findViewById(R.id.web_top);
		llWeb_Top.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.web_title)).setText("软件使用指南");

		ImageView backTop = (ImageView) findViewById(R.id.web_back);
		backTop.setOnClickListener(this);
		TableLayout llWeb_Bottom = (TableLayout) findViewById(R.id.web_bottom);
		// The default "1" means the bottom bar shows when the flag was never stored.
		if(app.sp.getString("user_guide_url_bottom", "1").equals("1")){
			llWeb_Bottom.setVisibility(View.VISIBLE);
			setWebOnClickListener();
		} else {
			llWeb_Bottom.setVisibility(View.GONE);
		}
		try {
			// With no stored URL, the empty default makes the loaded address just the query part
			// "?comid=B10001".
			url = app.sp.getString("user_guide_url_url", "");
			Log.e("url:", url + "?" + "comid=" + "B10001");
			webView.loadUrl(url + "?" + "comid=" + "B10001");
		} catch (Exception e) {
		}

	}

	private void setWebOnClickListener() {
		View previous = findViewById(R.id.web_previous);
		previous.setOnClickListener(this);
		View refresh = findViewById(R.id.web_refresh);
		refresh.setOnClickListener(this);
		View home = findViewById(R.id.web_home);
		home.setOnClickListener(this);
		View close = findViewById(R.id.web_close);
		close.setOnClickListener(this);
		View next = findViewById(R.id.web_next);
		next.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.web_close:
		case R.id.web_back:
			finish();
			break;
		case R.id.web_previous:
			webView.goBack();
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		case R.id.web_home:
			// Home loads the stored URL without the comid parameter that the first load appended.
			webView.loadUrl(url);
			break;
		case R.id.web_next:
			webView.goForward();
			break;
		}
	}

}
