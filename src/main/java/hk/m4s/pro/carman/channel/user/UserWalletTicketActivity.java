/*
 * Lists the user's wallet tickets. onCreate shows a progress dialog, sets the layout and posts
 * device type, stored token and an empty jsonText object. When code is "0", each entry of
 * data.ticket_list becomes a UserWalletTicket whose valid time is split at its first hyphen into a
 * year part and a month-day part. The list then either shows or gives way to the tips view, and a
 * UserWalletTicketAdapter is attached. A missing ticket_list shows tips, and a nonzero code shows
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

public class UserWalletTicketActivity extends Activity {
	
	private MyApplication app;
	private ProgressDialog progress;
	
	/**
	 * Empty-state message, shown in place of the list when no tickets come back.
	 */
	private TextView tips;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = MyApplication.getInstance();
		if(app == null){
	    	app = (MyApplication) getApplication();
	        app.init(UserWalletTicketActivity.this);
		}
        
        progress = ProgressDialog.show(UserWalletTicketActivity.this, null, "正在读取，请稍候...");
        
        setContentView(R.layout.activity_user_wallet_ticket);

        tips=(TextView)findViewById(R.id.tips);
        
        Map<String, String> map = new HashMap<String, String>();
	    map.put("device_type", "20");
	    map.put("token", app.sp.getString("token", null));
	    
	    // No fields are added, so jsonText is sent as "{}".
	    JSONObject json = new JSONObject();
	    
	    map.put("jsonText", json.toString());
	    
	    // 日志中不输出token
	    Map<String, String> logMap = new HashMap<String, String>(map);
	    logMap.remove("token");
	    Log.e("https://api.carservice.example:20008/server/B10001/wallet/getTicketRecord请求参数：", logMap.toString());
	    
	    RequestManager.addRequest(new CustomRequest(Method.POST,"https://api.carservice.example:20008/server/B10001/wallet/getTicketRecord", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed first, so the dialog closes even when parsing throws.
						progress.dismiss();
						try {
							if(response.getString("code").equals("0")){
								if(response.getJSONObject("data").has("ticket_list")){
									JSONArray data=response.getJSONObject("data").getJSONArray("ticket_list");
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserWalletTicket> items=new ArrayList<UserWalletTicket>();
									for(int i=0;i<data.length();i++){
										JSONObject obj=data.getJSONObject(i);
										UserWalletTicket item=new UserWalletTicket();
										item.id=obj.getString("ticket_id");
										item.name=obj.getString("title");
										item.state=obj.getString("state");
										// The key is read as spelled here and must match the
										// server's field name.
										String time=obj.getString("vaild_time");
										// Split at the first hyphen: "A-B-C" gives validYear "A"
										// and validMonthDay "B-C"; the adapter compares validYear
										// between neighbours to group its year headers.
										item.validYear=time.substring(0,time.indexOf("-"));
										item.validMonthDay=time.substring(time.indexOf("-")+1);
										items.add(item);
									}
									// Exactly one of list and tips is visible, depending on
									// whether any ticket was parsed.
									if(items.size()>0){
										tips.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}else{
										listView.setVisibility(View.GONE);
										tips.setVisibility(View.VISIBLE);
									}
									// The adapter is attached even for an empty list, with the
									// list itself hidden.
									UserWalletTicketAdapter adapter = new UserWalletTicketAdapter(UserWalletTicketActivity.this, items);
									listView.setAdapter(adapter);
								}else{
									// Only tips is made visible here; the list keeps its
									// layout-default visibility.
									tips.setVisibility(View.VISIBLE);
								}
							}else{
								Const.showToast(UserWalletTicketActivity.this, "读取失败：" + response.getString("info"));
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
						Const.showToast(UserWalletTicketActivity.this, "读取失败");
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
