/*
 * Loads the user's count cards in one POST and shows them in a ListView, with a tips view in place
 * of the list when there are none. The progress dialog opened in onCreate is dismissed by
 * whichever listener runs. Each card's vaild_time is split into a year and a month-day part, which
 * UserWalletCountCardAdapter uses to group rows under a year heading.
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

public class UserWalletCountCardActivity extends Activity{

	private MyApplication app;
	private ProgressDialog progress;
	private TextView tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null)
		{
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Shown before the layout is set; both listeners dismiss it.
		progress=ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_countcard);
		
		tips=(TextView)findViewById(R.id.tips);
		
		//请求数据
		JSONObject json=new JSONObject();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		// A missing stored token puts a null value into the map.
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", json.toString());
		// 日志中不输出 token
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("token");
		Log.e("https://api.example:20008/server/B10001/wallet/getCountCardRecord" + "请求参数：", logMap.toString());
		RequestManager.addRequest(new CustomRequest(Method.POST, "https://api.example:20008/server/B10001/wallet/getCountCardRecord", map, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					progress.dismiss();
					
					JSONObject json;
					try {
						System.out.println(response);
						// Code "0" means success; otherwise the server's info text is shown in a
						// toast.
						if (response.getString("code").equals("0"))
						{
							json=response.getJSONObject("data");
							// A successful response without count_card_list shows the tips view
							// instead of a list.
							if(json.has("count_card_list")){
								JSONArray list=response.getJSONObject("data").getJSONArray("count_card_list");
								
								ListView listView=(ListView)findViewById(R.id.listview);
								ArrayList<UserWalletCountCard> countCards=new ArrayList<UserWalletCountCard>();
								for(int i=0;i<list.length();i++){
									JSONObject j=list.getJSONObject(i);
									UserWalletCountCard countCard=new UserWalletCountCard();
									countCard.id=j.getString("count_card_id");
									countCard.name=j.getString("name");
									countCard.count=j.getString("left_count");
									//有效时间
									String time=j.getString("vaild_time");
									// vaild_time must contain a "-": the text before the first
									// dash becomes validYear and the rest validMonthDay, so
									// "A-B-C" gives "A" and "B-C".
									countCard.validYear=time.substring( 0, time.indexOf( "-" ) );
									countCard.validMonthDay=time.substring( time.indexOf( "-" ) + 1 );
									
									countCards.add(countCard);
								}
								// An empty list hides the ListView and shows the tips; the adapter
								// is still set.
								if(countCards.size()>0){
									tips.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}else{
									listView.setVisibility(View.GONE);
									tips.setVisibility(View.VISIBLE);
								}
								
								UserWalletCountCardAdapter adapter=new UserWalletCountCardAdapter(UserWalletCountCardActivity.this, countCards);
								listView.setAdapter(adapter);
							} else{
								tips.setVisibility(View.VISIBLE);
							}
						} else {
							Const.showToast(UserWalletCountCardActivity.this, "读取失败：" +response.getString("info"));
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
					Const.showToast(UserWalletCountCardActivity.this, "读取失败");
					error.printStackTrace();
				}
			}
		), "getCode");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v){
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
