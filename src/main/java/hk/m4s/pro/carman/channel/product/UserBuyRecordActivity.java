/*
 * Shows the purchase records for the stored token as a list. onCreate shows a progress dialog,
 * sets the layout and at once posts a single request. The reply listener turns each gift_list
 * entry into a UserBuyRecord and hands the list to UserBuyRecordAdapter. A failed reply or a
 * network error shows a toast and closes the screen.
 */
package hk.m4s.pro.carman.channel.product;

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

public class UserBuyRecordActivity extends Activity {

	private MyApplication app;
	private ProgressDialog progress;
	private TextView tvNorecord;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = MyApplication.getInstance();
		if(app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
        
        // Shown before the layout is set, and dismissed first thing in either listener.
        progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
        
        setContentView(R.layout.activity_user_buy_record);
        
        ((TextView) findViewById(R.id.title)).setText("我购买的商品记录");
		tvNorecord = (TextView) findViewById(R.id.norecord);
        
        
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", "20");
        map.put("token", app.sp.getString("token", null));
        // This request carries no filters, so jsonText is an empty JSON object.
        map.put("jsonText", new JSONObject().toString());
        RequestManager.addRequest(new CustomRequest(Method.POST, "https://interface.example:20008/server/B10001/gift/getConvertList", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				try {
					// getString coerces the value, so both a numeric 0 and a string "0" count as
					// success.
					if(response.getString("code").equals("0")){
						// A success reply without gift_list shows the no-record text; an empty
						// array instead gives an empty list with that text hidden.
						if(response.getJSONObject("data").has("gift_list")){
							JSONArray giftList = response.getJSONObject("data").getJSONArray("gift_list");
							
							ListView listView = (ListView) findViewById(R.id.listview);
							
							ArrayList<UserBuyRecord> gifts = new ArrayList<UserBuyRecord>();
							for(int i=0; i<giftList.length(); i++){
								UserBuyRecord record = new UserBuyRecord();
								JSONObject recordObj = giftList.getJSONObject(i);
								record.id = recordObj.getString("gift_id");
								record.imgUrl = recordObj.getString("image_url");
								record.name = recordObj.getString("gift_name");
								record.time = recordObj.getString("get_time");
								// is_get is trimmed before parsing, so " 1" reads as 1.
								record.isGet = Integer.parseInt(recordObj.getString("is_get").trim());
								gifts.add(record);
							}
							
							UserBuyRecordAdapter adapter = new UserBuyRecordAdapter(UserBuyRecordActivity.this, gifts);
							listView.setAdapter(adapter);
							
							tvNorecord.setVisibility(View.GONE);
						}else{
							tvNorecord.setVisibility(View.VISIBLE);
						}
					}else{
						Const.showToast(UserBuyRecordActivity.this, "读取失败："+response.getString("info"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every reply, including ones that failed to parse.
				Log.e("UserGiftRecordActivity", response.toString());
			}

        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors also close the screen, after the toast.
				progress.dismiss();
				Const.showToast(UserBuyRecordActivity.this, "读取失败");
				error.printStackTrace();
				finish();
			}

        }), "getCode");
        
    }
    
    @Override  
    protected void onResume() {
        super.onResume();
    }  
    
    public void onClick(View v){
    	switch (v.getId()) {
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
