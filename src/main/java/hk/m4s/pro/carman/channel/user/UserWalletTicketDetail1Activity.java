/*
 * Shows one ticket's detail and lets the user pass it on through a share action. onCreate shows a
 * progress dialog, sets the layout, and hides the share button's row when the "expired" extra is
 * true. It then posts the ticket id from the "id" extra. A successful response fills name, get
 * time, the optional amount, valid time and explanation from data.ticket_detail, and keeps the
 * title in cardName. onClick closes the screen on back; the ok button builds a share URL from the
 * stored "card_share_url_url" preference plus the ticket id and passes it with cardName to
 * Const.showShare.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletTicketDetail1Activity extends Activity {
	
	private MyApplication app;
	private ProgressDialog progress;
	/**
	 * Row holding the amount text, shown only when the detail includes money.
	 */
	private LinearLayout show_money;
	
	/**
	 * Set only when the detail response arrives, and used as the share title; it stays null if
	 * share is tapped earlier.
	 */
	private String cardName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        app = MyApplication.getInstance();
		if(app == null){
	    	app = (MyApplication) getApplication();
	        app.init(UserWalletTicketDetail1Activity.this);
		}
        
        progress = ProgressDialog.show(UserWalletTicketDetail1Activity.this, null, "正在读取，请稍候...");
        
        setContentView(R.layout.activity_user_wallet_ticket_detail1);
        // The expired check below hides the ok button's parent layout as a whole, so the entire
        // button row disappears, not just the button.
        show_money = (LinearLayout) findViewById(R.id.show_money);
        // 已过期的卡券隐藏转赠按钮
        if(getIntent().getBooleanExtra("expired", false)){
        	((LinearLayout)findViewById(R.id.user_wallet_ticket_detail_ok).getParent()).setVisibility(View.GONE);
        }
        
        Map<String, String> map = new HashMap<String, String>();
	    map.put("device_type", "20");
	    map.put("token", app.sp.getString("token", null));
	    
	    JSONObject json = new JSONObject();
	    try {
			// If the "id" extra is absent, the key is left out and the server receives "{}".
			json.put("ticket_id", getIntent().getStringExtra("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    map.put("jsonText", json.toString());
	    
	    // 日志中不输出token
	    Map<String, String> logMap = new HashMap<String, String>(map);
	    // The token is removed from a copy, so the map actually sent still carries it.
	    logMap.remove("token");
	    Log.e("https://api.carservice.example:20008/server/B10001/wallet/getTicketDetail请求参数：", logMap.toString());
	    
	    RequestManager.addRequest(new CustomRequest(Method.POST,"https://api.carservice.example:20008/server/B10001/wallet/getTicketDetail", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed first, so the dialog closes even when parsing throws.
						progress.dismiss();
						try {
							if(response.getString("code").equals("0")){
								if(response.getJSONObject("data").has("ticket_detail")){
									JSONObject data=response.getJSONObject("data").getJSONObject("ticket_detail");
									cardName=data.getString("title");
									TextView tvName=(TextView)findViewById(R.id.user_wallet_ticket_detail_name);
									tvName.setText(cardName);
									TextView tvGetTime=(TextView)findViewById(R.id.user_wallet_ticket_detail_time);
									TextView user_wallet_ticket_money = (TextView)findViewById(R.id.user_wallet_ticket_money);
									String time=data.getString("get_time");
									// The amount is optional: a money of "50" shows "金额: ￥50", and
									// its absence hides the row.
									if (data.has("money")) {
										show_money.setVisibility(View.VISIBLE);
										user_wallet_ticket_money.setText("金额: ￥"+data.getString("money"));
									}else {
										show_money.setVisibility(View.GONE);
									}
									tvGetTime.setText(time);
									TextView tvValidTime=(TextView)findViewById(R.id.user_wallet_ticket_detail_valid);
									String valid=data.getString("vaild_time");
									tvValidTime.setText(valid);
									TextView tvExplain=(TextView)findViewById(R.id.user_wallet_ticket_detail_explain);
									tvExplain.setText(data.getString("explain"));
								}
							}else{
								// Unlike the list screens, the server's info text is shown without
								// a prefix.
								Const.showToast(UserWalletTicketDetail1Activity.this, response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserWalletCashActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserWalletTicketDetail1Activity.this, "读取失败");
						error.printStackTrace();
					}
				}),"getCode");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    public void onClick(View v) {
    	switch(v.getId()){
	    	case R.id.back:
	    		finish();
	    		break;
	    	case R.id.user_wallet_ticket_detail_ok:
              // With an empty stored base and id "7", the URL becomes "?comid=B10001&card_id=7";
              // otherwise the base precedes the question mark.
              String surl=app.sp.getString("card_share_url_url", "");
              String url = surl + "?" + "comid=" + "B10001" + "&card_id=" + getIntent().getStringExtra("id");
              Log.e("转赠卡券url:", url);
              Const.showShare(UserWalletTicketDetail1Activity.this, app, "2",url,null, cardName,"0");
	    		break;
    	}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
