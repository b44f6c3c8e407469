/*
 * Shows one notice page in a ProgressWebView. The URL comes from the "url" extra, or, when the
 * "push" extra is true, from a pushPosition request keyed by the intent's info_id and plugin_name.
 * onNewIntent repeats that choice for an instance that is reused, after replacing the stored
 * intent so getDetail reads the new extras. Share runs a shareResult request whose string response
 * is passed as a what=1 Message to dataHandlers, which on code "0" opens the share UI with the
 * returned url, logo and remark and the current notice id.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户公告明细webview
 */
public class UserNoticeDetailActivity extends Activity implements View.OnClickListener {
	private ProgressWebView webView;
	private MyApplication app;
	private ImageView share;
	/**
	 * url is the page last loaded; id is the notice_id extra used when sharing.
	 */
	private String url,id;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_notice_detail);
		// Read before the page loads so share has an id whichever path supplies the URL.
		id=getIntent().getStringExtra("notice_id");
		// ----------配置Webview----------
		webView = (ProgressWebView) findViewById(R.id.webview);
		share = (ImageView) findViewById(R.id.share);
		share.setVisibility(View.VISIBLE);
		// Returning true after loadUrl keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// ----------顶部----------
		RelativeLayout top = (RelativeLayout) findViewById(R.id.web_top);
		top.setVisibility(View.VISIBLE);
		// 返回
		findViewById(R.id.web_back).setOnClickListener(this);
		// 标题
		((TextView) findViewById(R.id.web_title)).setText(R.string.user_notice_detail_title);
		// 隐藏底部的导航栏
		((TableLayout) findViewById(R.id.web_bottom)).setVisibility(View.GONE);
		// 读取网址
		if (getIntent().getBooleanExtra("push", false)) {
			// Push intents carry no url, so it is fetched from the server first.
			getDetail();
		} else {
			// Any exception from reading or loading the url is discarded.
			try {
				url = getIntent().getStringExtra("url");
				webView.loadUrl(url);
			}catch (Exception e){

			}
		}
	}
	
	/**
	 * 获取网址
	 */
	private void getDetail() {
		// Asks the server for the page URL of a pushed item and loads it on code "0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			Intent i = getIntent();
			// Reads extras from getIntent(), so onNewIntent must call setIntent before calling
			// this.
			JSONObject jo = new JSONObject().put("info_id", i.getStringExtra("info_id")).put("plugin_name", i.getStringExtra("plugin_name"));
			map.put("jsonText", jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.carservice.example:20008/server/B10001/push/pushPosition", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("code").equals("0")) {
						try {
							url = response.getJSONObject("data").getString("url");
							// Keeps url in step with the page loaded; exceptions here are
							// discarded.
							webView.loadUrl(url);
						}catch (Exception e){

						}
					} else {
						// A non-zero code shows the server's info text in a toast.
						Const.showToast(UserNoticeDetailActivity.this, "读取失败：" + response.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("UserNoticeDetailActivity", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Const.showToast(UserNoticeDetailActivity.this, "读取失败");
				error.printStackTrace();
			}
		});
		RequestManager.addRequest(request, "getCode");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.share:
				// Requests share details with type "3" for the current notice.
				getShare("3",id);
			break;
		}
	}

	public void getShare(String type, String id) {
		String url = "https://api.carservice.example:20008/server/B10001/share/shareResult";
		// Parameters are supplied by getParams when the request is sent, so the token is read at
		// that moment.
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw response is handed to dataHandlers as a what=1 message.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						dataHandlers.sendMessage(msg);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", type);
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry counts come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Built with no Looper argument, so it runs messages on the thread that constructed the
	 * activity.
	 */
	Handler dataHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null response string is skipped.
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						JSONObject jo = new JSONObject(response_str);
						// data is read before the code check, so a response without data throws
						// and is only logged.
						JSONObject rep = jo.getJSONObject("data");

						System.out.println(rep);
						// Matches only when code is the JSON string "0"; a numeric 0 would be an
						// Integer and not equal.
						if (jo.get("code").equals("0")) {
							// Passes the app as both first arguments, with type "3", the returned
							// url, logo, remark and the notice id.
							Const.showShare(app, app, "3",rep.getString("url"), rep.getString("logo"),rep.getString("remark"),id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override // 新intent到达后触发的方法
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 因为新产生的intent被抛弃，需要重新setIntent
		setIntent(intent);
		// Updates id so a later share uses the new notice.
		id = intent.getStringExtra("notice_id");
		if (intent.getBooleanExtra("push", false)) {
			getDetail();
		} else {
			url = intent.getStringExtra("url");
			// Unlike onCreate, this load is not wrapped in a try block.
			webView.loadUrl(url);
		}
	}
}
