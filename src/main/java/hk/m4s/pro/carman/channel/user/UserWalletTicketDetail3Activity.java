/*
 * Shows one ticket's details and, when the response has one, its present record, loaded by a
 * single POST request sent from onCreate. The request carries device_type, the stored token and a
 * jsonText with the ticket_id from the intent's "id" extra, and is queued through RequestManager.
 * A progress dialog shown before the request is dismissed by whichever listener runs. On code "0"
 * the ticket views are filled and a one-row present list is bound; on any other code the server's
 * info text is toasted.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletTicketDetail3Activity extends Activity {
	private MyApplication app;
	private ProgressDialog progress;
	/**
	 * Holds the title from the response after it has been written to the name view.
	 */
	private String cardName;
	/**
	 * Container row for the amount, shown or hidden depending on whether the response has money.
	 */
	private LinearLayout show_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the Application object when the singleton is null, and initialises it so
		// app.sp works for the token read below.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		progress=ProgressDialog.show(this, null, "正在读取，请稍候...");
		
		setContentView(R.layout.activity_user_wallet_ticket_detail3);
		show_money=(LinearLayout)findViewById(R.id.show_money);

		
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		// Null when no token has been saved, in which case the map holds a null value.
		map.put("token", app.sp.getString("token", null));
		JSONObject jsonText = new JSONObject();
		try {
			// With no "id" extra the value is null, put removes the key, and the request's
			// jsonText becomes {}.
			jsonText.put("ticket_id", getIntent().getStringExtra("id"));
			map.put("jsonText", jsonText.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the token is left out of the log
		Log.e("https://api.wallet-server.example:20008/server/B10001/wallet/getTicketDetail请求参数：", String.valueOf(map.get("jsonText")));
		RequestManager.addRequest(new CustomRequest(Method.POST,
				"https://api.wallet-server.example:20008/server/B10001/wallet/getTicketDetail", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Closed before parsing, so a missing key below cannot leave the dialog on
						// screen.
						progress.dismiss();
						try {
							// A numeric code is converted to text by getString, so 0 and "0" both
							// pass.
							if (response.getString("code").equals("0")) {
								if(response.getJSONObject("data").has("ticket_detail")){
									// title, get_time, vaild_time and explain must exist. A
									// missing one throws, and the views after it keep their
									// inflated text.
									JSONObject detail=response.getJSONObject("data").getJSONObject("ticket_detail");
									cardName=detail.getString("title");
									TextView tvName=(TextView)findViewById(R.id.user_wallet_ticket_detail_name);
									tvName.setText(cardName);
									TextView tvGetTime=(TextView)findViewById(R.id.user_wallet_ticket_detail_time);
									String getTime=detail.getString("get_time");
									tvGetTime.setText(getTime);
									TextView user_wallet_ticket_money=(TextView)findViewById(R.id.user_wallet_ticket_money);
									
									// Only the presence of money matters. For example, "30" shows
									// 金额: ￥30, and an absent key hides the whole row.
									if(detail.has("money")){
										show_money.setVisibility(View.VISIBLE);
										user_wallet_ticket_money.setText("金额: ￥"+detail.getString("money"));
									}else{
										show_money.setVisibility(View.GONE);
									}
									TextView tvValidTime=(TextView)findViewById(R.id.user_wallet_ticket_detail_valid);
									String validTime=detail.getString("vaild_time");
									tvValidTime.setText(validTime);
									TextView tvExplain=(TextView) findViewById(R.id.user_wallet_ticket_detail_explain);
									tvExplain.setText(detail.getString("explain"));
								}
								// present_record is a single object, so the adapter always gets a
								// one-item list. present_time, getter_tel and getter_name must all
								// be present, or the list is left unbound.
								if(response.getJSONObject("data").has("present_record")){
									JSONObject obj=response.getJSONObject("data").getJSONObject("present_record");
									ListView listView=(ListView)findViewById(R.id.listview);
									
									ArrayList<UserWalletTicketPresent> presents=new ArrayList<UserWalletTicketPresent>();
									UserWalletTicketPresent present=new UserWalletTicketPresent();
									present.time=obj.getString("present_time");
									present.getterTel=obj.getString("getter_tel");
									present.getterName=obj.getString("getter_name");
									 presents.add(present);
									 
									 UserWalletTicketPresentAdapter adapter=new UserWalletTicketPresentAdapter(UserWalletTicketDetail3Activity.this, presents);
									 listView.setAdapter(adapter);
								}
							} else {
								Const.showToast(UserWalletTicketDetail3Activity.this,
										"读取失败：" + response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Logs the whole response after parsing, whether it succeeded or failed.
						Log.e("UserWalletCashActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport or HTTP error, the dialog is closed and a generic failure
						// toast is shown.
						progress.dismiss();
						Const.showToast(UserWalletTicketDetail3Activity.this,
								"读取失败");
						error.printStackTrace();
					}
				}), "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Only the back id finishes the activity; other ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
