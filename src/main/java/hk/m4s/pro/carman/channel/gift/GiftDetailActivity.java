/*
 * Shows one gift's web page with its needed score and stock, and redeems the gift for points from
 * the convert button. onCreate reads id, score, left and url from the launching intent.
 * convertGift posts that id with the token from app.sp and, on code "0", puts the stock from the
 * reply into tvLeft. The progress dialog that convertGift opens is closed by whichever of the two
 * listeners answers.
 */
package hk.m4s.pro.carman.channel.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品详情：显示礼品网页，用积分兑换
 */
public class GiftDetailActivity extends Activity {
	private MyApplication app;
	private ProgressDialog progress;
	private TextView tvLeft;
	private String id;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no instance is registered, falls back to the Application object and initialises it,
		// so app is non-null before convertGift reads app.sp.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_gift_detail);
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.gift_score)).setText("所需积分：" + getIntent().getStringExtra("score"));
		tvLeft = (TextView) findViewById(R.id.gift_left);
		tvLeft.setText("库存量：" + getIntent().getStringExtra("left"));
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webview);
		// Every link the page follows is loaded in this same WebView by loading it here and
		// returning true, so it isn't handed to another app.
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
		// Handles only the back and convert buttons, chosen by view id; clicks from other ids do
		// nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.gift_convert:
			convertGift();
			break;
		}
	}

	// 兑换礼品
	private void convertGift() {
		// Kept in a field so that both the success and error listeners can dismiss it.
		progress = ProgressDialog.show(this, null, "正在兑换，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			// The body is the JSON string {"gift_id": id}, carried in the jsonText form field. A
			// JSONException here is only printed, and the request still goes out without jsonText.
			map.put("jsonText", new JSONObject().put("gift_id", id).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Queued under the tag "getCode", the same tag the other requests in these screens use.
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + Const.API_URL_CONVERT_GIFT, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before any parsing, so a reply with missing fields still
						// closes the dialog.
						progress.dismiss();
						try {
							String code = response.getString("code");
							// Code "0" shows the new stock from data.left and a success toast.
							// Code "4" sends the user to log in again. Any other code shows the
							// server's info text after "兑换失败：".
							if (code.equals("0")) {
								tvLeft.setText("库存量：" + response.getJSONObject("data").getString("left"));
								Const.showToast(GiftDetailActivity.this, "兑换成功");
							} else if (code.equals("4")) {
								app.reLogin(GiftDetailActivity.this);
							} else {
								Const.showToast(GiftDetailActivity.this, "兑换失败：" + response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(GiftDetailActivity.this, "兑换失败");
					}
				}), "getCode");
	}
}
