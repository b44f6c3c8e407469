/*
 * Loads the signed-in user's cars from the server, shows the selected plate and lets the user open
 * a list to pick another car or go to the add-car screen when there is none. The go button sends a
 * video request for the selected car, swaps the go view for a waiting view with an animated
 * spinner, and the reply is routed through a Handler that stops the spinner or restores the go
 * view. carNumber, car_id, adapter and spinner are shared between the click handlers, the network
 * callbacks and the Handler. getCarList runs from onCreateView and again after a successful
 * add-car result.
 */
package hsl.p2pipcam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.repair.RepairCar;
import hk.m4s.pro.carman.channel.repair.RepariCarVideoAdapters;
import hk.m4s.pro.carman.channel.user.UserCarAddActivity;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChannelCarWorkFragment  extends Fragment implements OnClickListener {

	private ImageView back, record;
	/**
	 * car_id and carNumber hold the selected car. They are set from the first loaded car or from a
	 * list tap and are passed to getSend.
	 */
	private String car_id;
	private String carNumber;
	private MyApplication app; 
	RepariCarVideoAdapters adapter;
    Context context;
	private Button go_btn;
	private InnerListView listView1;
	private String title;
	LinearLayout go_video,waite_video;
	ImageView imageView;
	/**
	 * Assigned only when the go button starts a send, so the send callbacks and dataHandler rely
	 * on that click having happened first.
	 */
	AnimationDrawable spinner;
	 private TextView showCarName;
	 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If app is still null here, onCreateView falls back to the activity's application and
        // calls init on it before the first request reads app.sp.
        app = MyApplication.getInstance();
    }
    
    
	public ChannelCarWorkFragment() {
		super();
		title = "透明车间";
	}
	public ChannelCarWorkFragment(String title) {
		super();
		this.title = title;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		 context=this.getActivity();

		View view = inflater.inflate(R.layout.fragment_channel_carbusiness, container, false);

		go_btn = (Button) view.findViewById(R.id.go_btn);
		back = (ImageView) view.findViewById(R.id.web_back);

             //标题旁边的功能
             back.setVisibility(View.GONE);

		showCarName=(TextView) view.findViewById(R.id.repair_car);
		back.setOnClickListener(this);
		listView1=(InnerListView) view.findViewById(R.id.listview1);
		listView1.setOnItemClickListener(clickItem);
		record = (ImageView) view.findViewById(R.id.repair_up_down);
		go_video=(LinearLayout) view.findViewById(R.id.go_video);
		waite_video=(LinearLayout) view.findViewById(R.id.waite_video);
		imageView=(ImageView) view.findViewById(R.id.status_items);
		record.setOnClickListener(this);
		go_btn.setOnClickListener(this);
		// The car list is requested each time the view is created, so a recreated view always
		// shows fresh server data.
		getCarList();

		return view;
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.repair_car:
			// This text is the placeholder that hideView writes when no cars exist, so a match
			// means no car is loaded yet.
			if (showCarName.getText().toString().trim().equals("请添加车辆")) {
				intent = new Intent(getActivity(), UserCarAddActivity.class);
				startActivityForResult(intent,1000);
			}
			break;
		case R.id.repair_up_down:
			// Toggles the car list. GONE shows it with the up arrow; any other state hides it with
			// the down arrow.
			if (listView1.getVisibility() == View.GONE) {

				listView1.setVisibility(View.VISIBLE);
				record.setImageResource(R.drawable.repair_up);
			} else {
				listView1.setVisibility(View.GONE);
				record.setImageResource(R.drawable.repair_down);

			}
			break;
		case R.id.go_btn:
			// The plate is read back from the label, so the label is the source of truth for
			// whether a car is available.
			carNumber=showCarName.getText().toString();
			if (carNumber.equals("请添加车辆")) {
				intent = new Intent(getActivity(), UserCarAddActivity.class);
				startActivityForResult(intent,1000);
			}else {
				go_video.setVisibility(View.GONE);
				waite_video.setVisibility(View.VISIBLE);
				// 获取ImageView上的动画背景
				spinner = (AnimationDrawable) imageView.getBackground();
				spinner.start();
				getSend(carNumber,car_id);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code used by both add-car launches. Only RESULT_OK reloads the list,
		// so a cancelled add keeps the current selection.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			getCarList();
		}
	}

	OnItemClickListener clickItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// arg2 is the tapped position in adapter.items. For example, tapping row 2 unchecks
			// every car, checks items[2], copies its plate and id into the shared fields, and
			// collapses the list.
			if (adapter != null) {
				RepairCar car = adapter.items.get(arg2);
				for (RepairCar c : adapter.items) {

					c.checked = false;
				}
				car.checked = true;

				carNumber = car.name;
				car_id=car.id;
				 showCarName.setText(carNumber);
				
				listView1.setVisibility(View.GONE);

				record.setImageResource(R.drawable.repair_down);
				// The plate is stored in app.sp under the car id as the key, not under a fixed
				// key.
				app.sp.edit().putString(car_id, car.name).apply();
				adapter.notifyDataSetChanged();
			}
		}
	};
	public void getCarList() {

		// Sends device_type 20, the saved token and an empty JSON object as jsonText.
		Map<String, String> map = new HashMap<>();
        map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		JSONObject jsondata=new JSONObject();
		map.put("jsonText", jsondata.toString());

		CustomRequest req = new CustomRequest(Request.Method.POST,
				"https://api.example:20008/server/B10001/car/getCarList", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {

					// Code "4" triggers a re-login and skips parsing. Code "0" parses the list.
					// Any other code shows the server's info text.
					if(response.getString("code").equals("4")){
						app.reLogin(getActivity());
						return;
					}
					if (response.getString("code").equals("0")) {
						
						if(response.getJSONObject("data").has("car_list")){
							
						
						ArrayList<RepairCar>cars=new ArrayList<>();
					
						// Each entry needs car_id and car_plate. A missing key throws
						// JSONException, which is caught, so no cars are applied, but the response
						// is still logged.
						JSONArray list=response.getJSONObject("data").getJSONArray("car_list");
						for (int i = 0; i <list.length(); i++) {
							RepairCar car=new RepairCar();
							JSONObject recordObj=list.getJSONObject(i);
							
							car.id=recordObj.getString("car_id");
							car.name=recordObj.getString("car_plate");
							cars.add(car);
						}
						if(cars.size()>0){
							
							// The adapter is created once and later reused by replacing its items
							// and notifying it.
							if (adapter == null) {
								adapter = new RepariCarVideoAdapters(context,cars);
								listView1.setAdapter(adapter);
							}else{
								adapter.items=cars;
								adapter.notifyDataSetChanged();
							}
							listView1.setVisibility(View.GONE);	
							record.setImageResource(R.drawable.repair_down);
							((RelativeLayout) record.getParent().getParent()).setVisibility(View.VISIBLE);
							
							// The first car is selected by default and written to app.sp, just as
							// a list tap would do.
							RepairCar car=cars.get(0);
							car.checked=true;
							showCarName.setText(car.name);
							carNumber = car.name;
							car_id=car.id;
							app.sp.edit().putString(car_id, car.name)
							.apply();
						}else{
							hideView();
						}
						}else{
							hideView();
						}
						
					} else {
						Const.showToast(getActivity(), "读取失败：" + response.getString("info"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("ChannelRepairFragment", response.toString());
				
			}
			// Used for both an empty car_list and a missing one. It shows the placeholder so the
			// go button leads to the add-car screen.
			public void hideView() {
				showCarName.setText("请添加车辆");
				listView1.setVisibility(View.GONE);	
				listView1.setAdapter(null);
				record.setImageResource(R.drawable.repair_down);
				((RelativeLayout) record.getParent().getParent()).setVisibility(View.VISIBLE);
				
			}


		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Const.showToast(getActivity(), "读取失败");
				arg0.printStackTrace();
			}
		});
		// Queued under the "getCode" tag through RequestManager, unlike getSend, which uses the
		// MyVolley queue.
		RequestManager.addRequest(req, "getCode");
	}
	
	// 发送透明车间视频请求
	public void getSend(String car_plate,String car_id) {
		String url = "https://api.example:20008/server/B10001/video/send";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw reply is handed to dataHandler, which does the JSON parsing and
						// updates the views.
						Message msg = new Message();;
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure reverses the go-button changes: the go view returns,
						// the waiting view hides and the spinner stops.
						go_video.setVisibility(View.VISIBLE);
						waite_video.setVisibility(View.GONE);
						spinner.stop();
						Const.showToast(app, "发送失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();

					params.put("token", app.sp.getString("token", null));
					jsondata.put("car_plate", car_plate);
					jsondata.put("car_id", car_id);

                    params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
                    System.out.println(params.get("jsonText"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// Timeout and retry settings come from Const, so a slow server may see the request more
		// than once.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			if (str != null) {
				try {
					System.out.println(str.toString());
					JSONObject jo = new JSONObject(str);
					// Code "0" only stops the animation and leaves the waiting view showing. Code
					// "1" restores the go view and shows info. Any other code changes nothing.
					if (jo.get("code").equals("0")) {
                        spinner.stop();
					} else if (jo.get("code").equals("1")) {
						go_video.setVisibility(View.VISIBLE);
						waite_video.setVisibility(View.GONE);
						spinner.stop();
						Const.showToast(app, jo.getString("info"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
}
