/*
 * Shows the points-rules web page inside a ProgressWebView, with the shared top bar visible,
 * titled and wired to close the screen, and the bottom bar hidden. The page address is read from
 * the application's shared preferences under "score_url_url", and a fixed comid query parameter is
 * appended. Links tapped inside the page load in the same view.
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

public class UserScoreRuleActivity extends Activity{

	private MyApplication app;
	private ProgressWebView webView;
	private String url;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no application instance is registered yet, the Application object is cast and
		// initialised with this activity, so that app.sp is usable further down.
		app = MyApplication.getInstance();
		if (app == null)
		{
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_score_rule);
		
		webView=(ProgressWebView)findViewById(R.id.webview);
        // Colour int 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        // Loading the tapped URL here and returning true keeps every navigation inside this
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        
        //顶部
		RelativeLayout web_top=(RelativeLayout)findViewById(R.id.web_top);
		web_top.setVisibility(View.VISIBLE);
		//标题
		TextView web_tv_title=(TextView)findViewById(R.id.web_title);
		web_tv_title.setText("积分规则");
		//返回
		ImageView web_iv_back=(ImageView)findViewById(R.id.web_back);
		web_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserScoreRuleActivity.this.finish();
			}
		});
		TableLayout bottom=(TableLayout)findViewById(R.id.web_bottom);
		bottom.setVisibility(View.GONE);
		
		// The query string is added with "?", so the stored address is expected to carry no query
		// of its own; any exception is swallowed and leaves the view blank.
		try {
			url=app.sp.getString("score_url_url", "");
			Log.e("url:", url);
			webView.loadUrl(url + "?"
						+ "comid=" + "B10001");
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
