/*
 * Loads the user's payment records in one POST and splits them into two tabs: entries whose
 * consume_type is "0" go to the first list, all others to the second. A progress dialog shows
 * until the request answers, and either listener dismisses it. The ListViews and adapters are only
 * set once a successful response with pay_list arrives, so onClick checks them for null before
 * switching tabs. The tips view is shared by both tabs and shows when the visible tab's list is
 * empty.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletCashActivity extends Activity{
	
	private MyApplication app;
	private ProgressDialog progress;
	
	private TextView tvOk1;
	private ListView listView1;
	private TextView tvOk2;
	private ListView listView2;
	private TextView tips;
	
	/**
	 * Null until the response is parsed; onClick reads their items to set the tips view.
	 */
	UserWalletCash1Adapter adapter1;
	UserWalletCash2Adapter adapter2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null)
		{
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// The dialog is shown before the layout is set and stays up until a listener dismisses it.
		progress=ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_cash);
		tvOk1=(TextView)findViewById(R.id.user_wallet_cash_ok1);
		tips=(TextView)findViewById(R.id.tips);
		tvOk2=(TextView)findViewById(R.id.user_wallet_cash_ok2);
		//请求数据
		JSONObject json=new JSONObject();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		// With no stored token the map holds a null value for "token".
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", json.toString());
		// 日志中不输出 token
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.e("https://api.example:20008/server/B10001/wallet/getPayRecord" + "请求参数：", logMap.toString());
		// The request is queued under the tag "getCode", and its listeners run after onCreate has
		// returned.
		RequestManager.addRequest(new CustomRequest(Method.POST, "https://api.example:20008/server/B10001/wallet/getPayRecord", map, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						
						JSONObject json;
						try {
							// Only code "0" is treated as success; any other code shows the
							// server's info text in a toast.
							if (response.getString("code").equals("0"))
							{
								json=response.getJSONObject("data");
								// Without pay_list nothing is bound, and both lists and adapters
								// stay null.
								if(json.has("pay_list")){
									JSONArray array=response.getJSONObject("data").getJSONArray("pay_list");
									
									listView1=(ListView)findViewById(R.id.listview1);
									ArrayList<UserWalletCash1> pays1=new ArrayList<UserWalletCash1>();
									listView2=(ListView)findViewById(R.id.listview2);
									ArrayList<UserWalletCash2> pays2=new ArrayList<UserWalletCash2>();
									// Each entry is routed by consume_type; for example types "0",
									// "1", "0" give two rows in the first list and one in the
									// second.
									for(int i=0;i<array.length();i++){
										JSONObject j=array.getJSONObject(i);
										if(j.getString("consume_type").equals("0")){
											UserWalletCash1 pay=new UserWalletCash1();
											pay.time=j.getString("pay_time");
											pay.id=j.getString("pay_sn");
											pay.money=j.getString("pay_money");
											pay.content=j.getString("pay_goods");
											pays1.add(pay);
										}else{
											UserWalletCash2 pay=new UserWalletCash2();
											pay.time=j.getString("pay_time");
											pay.id=j.getString("pay_sn");
											pay.money=j.getString("pay_money");
											pay.content=j.getString("pay_goods");
											pay.consume=j.getString("consume_time");
											pays2.add(pay);
										}
									}
									
									// Only the first list is checked here, matching the first
									// tab's empty state.
									if(pays1.size()>0){
										tips.setVisibility(View.GONE);
									}else{
										tips.setVisibility(View.VISIBLE);
									}
									
									adapter1=new UserWalletCash1Adapter(UserWalletCashActivity.this, pays1);
									listView1.setAdapter(adapter1);
									
									adapter2=new UserWalletCash2Adapter(UserWalletCashActivity.this, pays2);
									listView2.setAdapter(adapter2);
									
								}
							} else {
								Const.showToast(UserWalletCashActivity.this, "读取失败：" +response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserWalletCashActivity", response.toString());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserWalletCashActivity.this, "读取失败");
						error.printStackTrace();
					}
				}
			), "getCode");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Tab switching: the selected tab gets the blue background, the other is cleared with resource
	 * 0, and only the matching list is made visible.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.user_wallet_cash_ok1:
			tvOk1.setBackgroundResource(R.drawable.selector_btnbg_blue);
			tvOk2.setBackgroundResource(0);
			// listView1 is null until a response has been bound, so a tap before that only changes
			// the tab backgrounds.
			if(listView1!=null)listView1.setVisibility(View.VISIBLE);
			if(adapter1!=null){
				if(adapter1.items.size()>0){
					tips.setVisibility(View.GONE);
				}else{
					tips.setVisibility(View.VISIBLE);
				}
			}
			if(listView2!=null)listView2.setVisibility(View.GONE);
			break;
		case R.id.user_wallet_cash_ok2:
			tvOk2.setBackgroundResource(R.drawable.selector_btnbg_blue);
			tvOk1.setBackgroundResource(0);
			if(listView2!=null)listView2.setVisibility(View.VISIBLE);
			if(adapter2!=null){
				if(adapter2.items.size()>0){
					tips.setVisibility(View.GONE);
				}else{
					tips.setVisibility(View.VISIBLE);
				}
			}
			if(listView1!=null)listView1.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
