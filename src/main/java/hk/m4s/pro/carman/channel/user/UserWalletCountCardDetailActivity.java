/*
 * Shows one count card's summary and its consumption history. onCreate shows a progress dialog,
 * sets the layout and builds a POST form of device type, stored token and a jsonText field holding
 * the card id from the intent's "id" extra. It logs the form without the token and queues the
 * request through RequestManager under the tag "getCode". When code is "0", the listener fills the
 * header views from data.count_card_detail and turns data.consume_list into
 * UserWalletCountCardConsume items for a UserWalletCountCardConsumeAdapter. Any other code shows
 * the server's info text in a toast.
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

public class UserWalletCountCardDetailActivity extends Activity {
	
	private MyApplication app;
	private ProgressDialog progress;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // When no shared instance is set, the Application object is initialized with this activity
        // before its preferences are read below.
        app = MyApplication.getInstance();
		if(app == null){
	    	app = (MyApplication) getApplication();
	        app.init(UserWalletCountCardDetailActivity.this);
		}
        
        // The dialog is shown before the layout is set and is closed only by one of the two
        // response callbacks.
        progress = ProgressDialog.show(UserWalletCountCardDetailActivity.this, null, "正在读取，请稍候...");
        
        setContentView(R.layout.activity_user_wallet_countcard_detail);
        
        Map<String, String> map = new HashMap<String, String>();
	    map.put("device_type", "20");
	    map.put("token", app.sp.getString("token", null));
	    
	    JSONObject json = new JSONObject();
	    try {
			// If the "id" extra is absent the value is null, and Android's JSONObject.put then
			// leaves the key out, so the server receives an empty object.
			json.put("count_card_id", getIntent().getStringExtra("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    map.put("jsonText", json.toString());
	    
	    // 日志中不输出token
	    Map<String, String> logMap = new HashMap<String, String>(map);
	    // The token is removed from a copy, so the map actually sent still carries it.
	    logMap.remove("token");
	    Log.e("https://api.carservice.example:20008/server/B10001/wallet/getCountCardDetail请求参数：", logMap.toString());
	    
	    RequestManager.addRequest(new CustomRequest(Method.POST,"https://api.carservice.example:20008/server/B10001/wallet/getCountCardDetail", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before parsing, so the dialog closes even when a JSONException
						// aborts the handling below.
						progress.dismiss();
						try {
							// A missing "code" or "data" key throws JSONException, which is caught
							// below, leaving every view at its layout default.
							if(response.getString("code").equals("0")){
								// Each section is optional and handled on its own, so a response
								// with only consume_list still fills the list.
								if(response.getJSONObject("data").has("count_card_detail")){
									JSONObject data=response.getJSONObject("data").getJSONObject("count_card_detail");
									TextView tvName=(TextView)findViewById(R.id.user_wallet_countcard_name);
									tvName.setText(data.getString("title"));
									TextView tvGetTime=(TextView)findViewById(R.id.user_wallet_countcard_gettime);
									String time=data.getString("get_time");
									tvGetTime.setText(time);
									TextView tvInitTimes=(TextView)findViewById(R.id.user_wallet_countcard_ninittimes);
									tvInitTimes.setText(data.getString("begin_count"));
									TextView tvLeftTimes=(TextView)findViewById(R.id.user_wallet_countcard_lefttimes);
									tvLeftTimes.setText(data.getString("left_count"));
									TextView tvValidTime=(TextView)findViewById(R.id.user_wallet_countcard_valid);
									String valid=data.getString("vaild_time");
									tvValidTime.setText(valid);
								}
								if(response.getJSONObject("data").has("consume_list")){
									JSONArray data=response.getJSONObject("data").getJSONArray("consume_list");
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserWalletCountCardConsume> items=new ArrayList<UserWalletCountCardConsume>();
									// A record lacking any of the three keys throws, which skips
									// the rest of the list and leaves no adapter set.
									for(int i=0;i<data.length();i++){
										JSONObject obj=data.getJSONObject(i);
										UserWalletCountCardConsume item=new UserWalletCountCardConsume();
										item.time=obj.getString("consume_time");
										item.count=obj.getString("consume_count");
										item.comName=obj.getString("consume_shop");
										items.add(item);
									}
									// A fresh adapter is built for each response rather than
									// updating an existing one.
									UserWalletCountCardConsumeAdapter adapter = new UserWalletCountCardConsumeAdapter(UserWalletCountCardDetailActivity.this, items);
									listView.setAdapter(adapter);
								}
							}else{
								Const.showToast(UserWalletCountCardDetailActivity.this, "读取失败：" + response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The raw response is logged after handling, including when parsing
						// failed.
						Log.e("UserWalletCashActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserWalletCountCardDetailActivity.this, "读取失败");
						error.printStackTrace();
					}
				}),"getCode");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Only the back view id is handled; it closes this screen.
     */
    public void onClick(View v) {
    	switch(v.getId()){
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
