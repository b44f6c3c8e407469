/*
 * Shows a member information page in an embedded web view, with its own title bar and back button
 * and with the bottom bar hidden. The page address comes from shared preferences, with a comid
 * query parameter appended.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

public class UserRuleActivity extends Activity {

	private MyApplication app;

	private ProgressWebView webView;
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
		// 0 is a fully transparent color, so the layout behind the page shows through.
		webView.setBackgroundColor(0); // 设置背景色
		// 设置setWebViewClient对象
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 加载需要显示的网页
				view.loadUrl(url);
				// 返回true
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本

		final RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);
		top.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.web_title)).setText("会员说明");
		((ImageView) findViewById(R.id.web_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TableLayout) findViewById(R.id.web_bottom)).setVisibility(View.GONE);
		// Any exception from reading or loading the address is swallowed without a message.
		try {
			// Falls back to an empty string when no address is stored.
			url = app.sp.getString("member_url_url", "");
			Log.e("url:",
					url + "?" + "comid=" + "B10001");
			// For example, a stored "p" becomes "p?comid=B10001".
			webView.loadUrl(url + "?" + "comid=" + "B10001");
		} catch (Exception ex) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
