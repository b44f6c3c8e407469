/*
 * Builds the profile tab. It shows a title, the cached name, phone, avatar and level, and a menu
 * list read from a preference string, then refreshes the level and the unread-notice badge from
 * the server. onCreateView wires the views, fills the list and starts the level request. onResume
 * redraws the name and avatar and starts the notice-count request, whose callback writes into the
 * stored root view. The level text is kept in the "user_level" preference, so a cached value shows
 * before the reply arrives, and taps on the header, message row, level and scan icon each open
 * another activity.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.view.util.RoundImageView;
import com.zbar.lib.CaptureActivity;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.notice.UserNoticesActivity;
import hk.m4s.pro.carman.main.MainActivity;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.SpUtil;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValidFragment is suppressed because of the title constructor; Android recreates fragments
 * through the no-argument constructor, so a recreated instance shows the default title rather than
 * the one passed in.
 */
@SuppressLint("ValidFragment")
public final class ChannelUserFragment extends Fragment implements View.OnClickListener{

	private MyApplication app;
	private TextView  tvNamePhone, tvUserLevel;
	private ImageView codes;
	private RoundImageView user_head;
	private String title;
	private RelativeLayout click_clear;
	private View view;
	/**
	 * Built from app in onCreateView and read only for the logo in onResume; every other
	 * preference read goes through app.sp.
	 */
	SpUtil sp;
	private Context context;

	public ChannelUserFragment(String title) {
		this.title=title;
	}
	public ChannelUserFragment() {
		title="个人中心";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreate normally sets app; if it is still null, the application instance is taken here
		// and initialised with the hosting activity.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		sp = new SpUtil(app);

		view = inflater.inflate(R.layout.fragment_channel_user,
				container, false);

		codes = (ImageView)view.findViewById(R.id.codes);
		codes.setOnClickListener(this);

		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(this.title);
		view.findViewById(R.id.user_user).setOnClickListener(this);
		view.findViewById(R.id.user_message).setOnClickListener(this);
		user_head = (RoundImageView)view.findViewById(R.id.user_avatar);
		tvNamePhone = (TextView)view.findViewById(R.id.user_name_phone);

		tvUserLevel = (TextView)view.findViewById(R.id.user_grade);
		// Shows the last level saved by getUserLevel, or the bare prefix on first run, until the
		// request below replies.
		tvUserLevel.setText(app.sp.getString("user_level", "级别："));
		tvUserLevel.setOnClickListener(this);
		getUserLevel();

		ListView listView = (ListView)view.findViewById(R.id.listview);
		ArrayList<UserItem> userItems = new ArrayList<UserItem>();
		// user_items holds entries separated by ';', each of the form label,type,plugName. With no
		// stored value the list gets no adapter at all, not even the clear-cache row.
		if(app.sp.getString("user_items",null)!= null){
			String items [] = app.sp.getString("user_items",null).split(";");
			// Runs one extra pass so a fixed clear-cache row of type 100001 comes last; for
			// example "A,1,x;B,2,y" gives rows A, B and then clear-cache, three in total.
			for(int i = 0; i < items.length + 1;i++){
				UserItem item = new UserItem();
				if(i == items.length){
					item.label = "清除缓存";
					item.type = "100001";
					item.plugName = "清除缓存";
					item.iconID = getId(item.label);
				}else{
					String[] itemInfos = items[i].split(",");
					item.label = itemInfos[0];
					item.type = itemInfos[1];
					// Only plugName is trimmed; label and type are used exactly as split, and
					// label must match getId's text exactly to get an icon.
					item.plugName = itemInfos[2].trim();
					item.iconID = getId(item.label);
				}
				userItems.add(item);
			}
			// The cast requires the hosting activity to be MainActivity.
			UserAdapter adapter = new UserAdapter((MainActivity) getActivity(), userItems);
			listView.setAdapter(adapter);
		}
		return view;
	}

    	public void onResume() {
        	super.onResume();
		// Because this runs on every resume, changes saved to these preferences while another
		// activity was open show on return.
		tvNamePhone.setText(app.sp.getString("name", "姓名")+"("+app.sp.getString("phone", "")+")");
		// A null or empty logo URL loads the bundled default avatar directly; otherwise the
		// default is only the placeholder while Picasso loads the URL.
		if (sp.getString("logo") != null&&!sp.getString("logo").equals("")) {
			Picasso.with(app).load(sp.getString("logo"))
					.placeholder(R.drawable.user_avatar_big)
					.into(user_head);
		}
		else{
			Picasso.with(app).load(R.drawable.user_avatar_big).into(user_head);
		}

		getNoticeCount();
    	}

	/**
	 * Posts the token with an empty JSON body and turns the unread count into the message badge;
	 * the callback finds views through the view field, so it relies on onCreateView having run.
	 */
	private void getNoticeCount(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		JSONObject jsonText = new JSONObject();
		map.put("jsonText",jsonText.toString());
		CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.service.example:20008/server/B10001/remind/unumber", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Code 4 sends the user to log in again and returns before the log line.
					if(response.getString("code").equals("4")){
						app.reLogin(getActivity());
						return;
					}
					if (response.getString("code").equals("0")) {
						JSONObject object = response.getJSONObject("data");
						String count = object.getString("unread_number");
						FrameLayout flNumber = (FrameLayout)view.findViewById(R.id.user_message_number);
						// A blank or "0" count hides the badge. Any count longer than two
						// characters shows as 99: "150" becomes "99", while "42" is shown
						// unchanged.
						if(count.trim().equals("")||count.trim().equals("0")){
							flNumber.setVisibility(View.GONE);
						}else{
							flNumber.setVisibility(View.VISIBLE);
							TextView tvNumber = (TextView)view.findViewById(R.id.user_message_num);
							if(count.length()>2){
								count = "99";
							}
							tvNumber.setText(count);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("ChannelUserFragment：getNotice",response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		// Both server requests in this class are queued under the same tag, getCode.
		RequestManager.addRequest(request,"getCode");
	}
	/**
	 * On code 0 shows "级别：" plus the returned level and saves that same text to user_level, which
	 * onCreateView shows on the next visit.
	 */
	private void getUserLevel(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("device_type","20");
		map.put("token",app.sp.getString("token",null));
		JSONObject jsonText = new JSONObject();
		map.put("jsonText",jsonText.toString());
		CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.service.example:20008/server/B10001/user/getUserLevel", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.getString("code").equals("0")){
						JSONObject object = response.getJSONObject("data");
						String level = "级别："+object.getString("level");
						tvUserLevel.setText(level);
						app.sp.edit().putString("user_level",level).apply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("ChannelUserFragment：getUserLevel",response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		RequestManager.addRequest(request,"getCode");
	}
	/**
	 * Maps a menu label to its icon drawable by exact text match; any label not listed gets 0.
	 */
	private int getId(String label){
		if(label.equals("车辆管理")){
			return R.drawable.user_icon_car;
		}else if(label.equals("我的钱包")){
			return R.drawable.user_icon_vallet;
		}else if(label.equals("我的积分")){
			return R.drawable.user_icon_point;
		}else if(label.equals("兑换礼品记录")){
			return R.drawable.user_icon_gift;
		}else if(label.equals("参加活动记录")){
			return R.drawable.user_icon_activity;
		}else if(label.equals("预约维修记录")){
			return R.drawable.user_iconpersonal;
		}else if(label.equals("购买商品记录")){
			return R.drawable.user_iconbuy_record;
		}else if(label.equals("金融设置")){
			return R.drawable.user_icon_finance;
		}else if(label.equals("支付密码设置")){
			return R.drawable.set_pass;
		}else if(label.equals("软件分享")){
			return R.drawable.user_icon_share;
		}else if(label.equals("提醒设置")){
			return R.drawable.push_record;
		}else if(label.equals("投诉记录")){
			return R.drawable.complain_record;
		}else if(label.equals("使用指南")){
			return R.drawable.user_icon_lookapp;
		}else if(label.equals("推荐企业维修记录")){
			return R.drawable.comnpy_record;
		}else if(label.equals("清除缓存")){
			return R.drawable.clear_hi;
		}else{
			return 0;
		}
	}
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
    public void onClick(View v) {
        // Each of the four registered ids opens its own screen; any other id does nothing.
        switch (v.getId()){
	        case R.id.user_user:
		        Intent intent = new Intent(getActivity(), UserEditActivity.class);
		        getActivity().startActivity(intent);
		        break;
	        case R.id.user_message:
		        Intent intent1 = new Intent(getActivity(), UserNoticesActivity.class);
		        getActivity().startActivity(intent1);
		        break;
			case R.id.user_grade:
				getActivity().startActivity(new Intent(getActivity(), UserRuleActivity.class));
				break;
			case R.id.codes:
				Intent capture = new Intent(getActivity(), CaptureActivity.class);
				getActivity().startActivity(capture);
				break;
        }
    }

}
