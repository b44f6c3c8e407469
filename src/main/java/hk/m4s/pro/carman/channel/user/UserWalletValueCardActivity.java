/*
 * Shows a value card's balance and two lists, recharges and consumptions, all from one POST
 * request with an empty jsonText sent from onCreate. A progress dialog covers the request, and
 * each listener dismisses it. On code "0" the response listener fills the balance and builds each
 * list, each only when its key is in data. It shows or hides each list's section by whether the
 * list is empty, then shows the tips view only when both sections are gone. On any other code, the
 * server's info text is toasted as is.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletValueCardActivity extends Activity {
	private MyApplication app;
	private ProgressDialog progress;
	/**
	 * Sections wrapping the recharge list (listview1) and the consume list (listview2), hidden
	 * when their list is empty.
	 */
	private LinearLayout recharge_layout,va_layout;
	/**
	 * Shown only when neither list section is visible.
	 */
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		progress=ProgressDialog.show(this, null, "正在读取，请稍候...");

		setContentView(R.layout.activity_user_wallet_valuecard);
		recharge_layout=(LinearLayout)findViewById(R.id.recharge_layout);
		va_layout=(LinearLayout)findViewById(R.id.va_layout);
		tips=(TextView)findViewById(R.id.tips);
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		JSONObject jsonText = new JSONObject();
		// No parameters are needed, so the empty object is sent as {}.
		map.put("jsonText", jsonText.toString());
		// the token is left out of the log
		Log.e("https://api.wallet-server.example:20008/server/B10001/wallet/getMoneyCardRecord请求参数：", String.valueOf(map.get("jsonText")));
		RequestManager.addRequest(new CustomRequest(Method.POST,
				"https://api.wallet-server.example:20008/server/B10001/wallet/getMoneyCardRecord", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before parsing, so the dialog closes even when parsing throws.
						progress.dismiss();
						try {
							if (response.getString("code").equals("0")) {
								// left_money is optional. Without it, the balance view keeps its
								// inflated text.
								if(response.getJSONObject("data").has("left_money")){
									TextView tvMoney=(TextView)findViewById(R.id.user_wallet_valuecard_money);
									tvMoney.setText(response.getJSONObject("data").getString("left_money"));
								}
								if(response.getJSONObject("data").has("money_record_list")){
									JSONArray list=response.getJSONObject("data").getJSONArray("money_record_list");
									ListView listView=(ListView)findViewById(R.id.listview1);
									
									 ArrayList<UserWalletValuecardRecharge> pays=new ArrayList<UserWalletValuecardRecharge>();
									 // time and money are both required in each entry, so one bad
									 // entry throws and no list or section state is set for either
									 // list.
									 for(int i=0;i<list.length();i++){
										 JSONObject obj=list.getJSONObject(i);
										 UserWalletValuecardRecharge recharge=new UserWalletValuecardRecharge();
										 recharge.time=obj.getString("time");
										 recharge.money=obj.getString("money");
										 pays.add(recharge);
									 }
									 // An empty array hides the recharge section. A missing key
									 // skips this block, leaving the section's inflated
									 // visibility.
									 if(pays.size()>0){
										 recharge_layout.setVisibility(View.VISIBLE);
									 }else{
										 recharge_layout.setVisibility(View.GONE);
									 }
									 
									 UserWalletValuecardRechargeAdapter adapter=new UserWalletValuecardRechargeAdapter(UserWalletValueCardActivity.this, pays);
									 listView.setAdapter(adapter);
								}
								if(response.getJSONObject("data").has("consume_record_list")){
									JSONArray list=response.getJSONObject("data").getJSONArray("consume_record_list");
									ListView listView=(ListView)findViewById(R.id.listview2);
									
									 ArrayList<UserWalletValuecardConsume> pays=new ArrayList<UserWalletValuecardConsume>();
									 for(int i=0;i<list.length();i++){
										 JSONObject obj=list.getJSONObject(i);
										 UserWalletValuecardConsume consume=new UserWalletValuecardConsume();
										 consume.time=obj.getString("consume_time");
										 // consume_content stays null when absent, and the adapter
										 // then shows a blank. A missing consume_shop becomes ""
										 // so the row shows no "null" text.
										 if(obj.has("consume_content")){
										 consume.content=obj.getString("consume_content");
										 }
										 consume.money=obj.getString("consume_money");
										 if(obj.has("consume_shop")){
											 consume.comName=obj.getString("consume_shop");
										 }else{
											 consume.comName="";
										 }
										 pays.add(consume);
									 }
									 // For example, three consume entries make this section
									 // visible, and an empty array hides it.
									 if(pays.size()>0){
										 va_layout.setVisibility(View.VISIBLE);
									 }else{
										 va_layout.setVisibility(View.GONE);
									 }
									 
									 UserWalletValuecardConsumeAdapter adapter=new UserWalletValuecardConsumeAdapter(UserWalletValueCardActivity.this, pays);
									 listView.setAdapter(adapter);
								}
								// Reads the visibility left by the two blocks above. For example,
								// with two recharges and no consumes, recharge_layout is visible
								// and va_layout is gone, so tips is hidden. A missing list key
								// leaves that section as inflated.
								if(recharge_layout.getVisibility()==View.GONE && va_layout.getVisibility()==View.GONE){
									tips.setVisibility(View.VISIBLE);
								}else{
									tips.setVisibility(View.GONE);
								}

							} else {
								// Unlike the ticket screens, the info text is shown with no
								// failure prefix.
								Const.showToast(UserWalletValueCardActivity.this,
										 response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserWalletCashActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport or HTTP failure closes the dialog and shows a generic
						// failure toast; tips and sections keep their inflated state.
						progress.dismiss();
						Const.showToast(UserWalletValueCardActivity.this,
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
	 * Only the back id is handled, and it finishes the activity.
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
