/*
 * Lets the user pick one of their cars and ask the server to send a video for it. Both onCreate
 * (through initView) and onResume call getCarList, which posts the stored token, fills the
 * drop-down adapter and selects the first car. The go button switches to the waiting layout,
 * starts the spinner animation on the next draw and posts the car through getSend; that response
 * goes through dataHandler. Waiting normally ends when a broadcast with action "123" arrives on
 * the application context, which opens WaiteVideoActivity with the received video_id. car_id,
 * carNumber, spinner and the two layouts are shared by all of these paths.
 */
package hsl.p2pipcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.util.SpUtil;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoActivity extends BaseActivity implements View.OnClickListener{

	public TextView showCarName; // 标题栏最中间显示
	private MyApplication app;
	public ImageView back;
	public String car_id;
	public String video_id;
	private Button go_btn;
	private String carNumber;
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static AddVideoActivity instace;
	LinearLayout waite_video,go_video;
	AnimationDrawable spinner;
	ImageView imageView;
	// ListView
	private InnerListView listView1;
	RepariCarVideoAdapters adapter;
	Context context;

	public ImageView record;// 向下的三角形
	SpUtil sp;
	ChatHXSDKHelper sdkHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_video);
		if(app==null){
			app=(MyApplication)getApplication();
			app.init(this);
		}
	context=this;
	instace=this;
		sp=new SpUtil(context);
		sdkHelper= ChatHXSDKHelper.getInstance();
		// Pushed onto the helper's activity stack; only the back-button path below pops it.
		sdkHelper.pushActivity(this);
		initView();
		//开启广播监听
		IntentFilter cmdIntentFilter = new IntentFilter("123");
		// Registered on the application context, so onDestroy must unregister on that same
		// context.
		app.registerReceiver(broadCastReceiver, cmdIntentFilter);

	}


	private void initView() {

		go_btn=(Button)findViewById(R.id.go_btn);
		
		back = (ImageView) this.findViewById(R.id.web_back);
		showCarName = (TextView) this.findViewById(R.id.repair_car);
		back.setOnClickListener(this);
		listView1 = (InnerListView) this.findViewById(R.id.listview1);
		listView1.setOnItemClickListener(clickItem);
		record = (ImageView) this.findViewById(R.id.repair_up_down);
		go_video=(LinearLayout)findViewById(R.id.go_video);
		waite_video=(LinearLayout)findViewById(R.id.waite_video);
		imageView=(ImageView)findViewById(R.id.status_items);
		record.setOnClickListener(this);
		go_btn.setOnClickListener(this);
		showCarName.setOnClickListener(this);
		// Together with the call in onResume, the list is fetched twice when the screen first
		// opens.
		getCarList();

	}


	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.web_back:
				sdkHelper.popActivity(this);
				if (spinner!=null)
					spinner.stop();
				finish();
				break;
			case R.id.repair_car:
				// Only the placeholder title opens the add-car screen; tapping a real plate does
				// nothing. After returning, onResume reloads the list.
				if(showCarName.getText().toString().trim().equals("请添加车辆")){
					intent=new Intent(AddVideoActivity.this, UserCarAddActivity.class);
					startActivityForResult(intent,1000);
				}//跳转到添加车辆界面
				break;
			case R.id.repair_up_down:
				if (listView1.getVisibility() == View.GONE) {// 如果不是显示，点击后显示
					listView1.setVisibility(View.VISIBLE);
					// 向上的三角形
					record.setImageResource(R.drawable.repair_up);
				} else {// 如果显示，点击后不显示
					listView1.setVisibility(View.GONE);
					// 向下的三角
					record.setImageResource(R.drawable.repair_down);
				}
				break;
			case R.id.go_btn:
				carNumber = showCarName.getText().toString();
				// This placeholder check blocks a send when no car is loaded.
				if(carNumber.equals("请添加车辆")){
					Toast.makeText(context,"请添加车辆", Toast.LENGTH_SHORT).show();
				}else {
					go_video.setVisibility(View.GONE);
					waite_video.setVisibility(View.VISIBLE);

					// The cast requires the view's background to be an AnimationDrawable.
					spinner = (AnimationDrawable) imageView.getBackground();

					// The start is deferred to the pre-draw of the now-visible image; the listener
					// removes itself, so the animation starts once per send.
					imageView.getViewTreeObserver().addOnPreDrawListener(opdl);
					getSend(carNumber,car_id);
				}

				break;
			default:
				break;
		}
	}



	// 下拉ListView点击操作
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (adapter != null) {
				// position indexes adapter.items directly; every item is cleared first, so exactly
				// one car stays checked.
				RepairCar car = adapter.items.get(position);
				// 本集合中清除——标志本车辆被选中
				for (Iterator<RepairCar> i = adapter.items.iterator(); i
						.hasNext();) {
					RepairCar c = i.next();
					c.checked = false;
				}
				car.checked = true;
				// 将车牌显示到标题栏
				carNumber = car.name;
				// car_id is also used as the SharedPreferences key under which the plate is stored
				// below.
				car_id =car.id;
				showCarName.setText(carNumber);

				listView1.setVisibility(View.GONE);// 点击后不显示ListView

				// 向下的三角形
				record.setImageResource(R.drawable.repair_down);

				// 记录当前显示车辆
				app.sp.edit().putString(car_id, car.name).apply();
				// 更新显示ListView列表
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread and can touch the views.
	 */
	Handler dataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String response_str=(String)msg.obj;
			if(response_str!=null){
				JSONObject jo;
				try {
					jo=new JSONObject(response_str);
					// Compared as objects, so only a JSON string code matches. With "0" the info
					// is shown but the waiting layout stays until the broadcast arrives; with "1"
					// the go layout is restored.
					if(jo.get("code").equals("0")){
						try {
							Const.showToast(app, jo.getString("info"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(jo.get("code").equals("1")){
						go_video.setVisibility(View.VISIBLE);
						waite_video.setVisibility(View.GONE);
						// spinner is set before getSend is called, so it is non-null by the time a
						// response arrives.
						spinner.stop();
						Const.showToast(app, jo.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};


	ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			spinner.start();
			imageView.getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
        getCarList();
	}
	BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This repeats the action check of the "123" filter registered in onCreate.
			if (intent.getAction().equals("123")) {
				go_video.setVisibility(View.VISIBLE);
				waite_video.setVisibility(View.GONE);
				if(spinner!=null){
					spinner.stop();
				}
				video_id=intent.getStringExtra("video_id");
				Intent in=new Intent(AddVideoActivity.this, WaiteVideoActivity.class);
				in.putExtra("video_id",video_id);
				// The title text is passed as a CharSequence extra.
				in.putExtra("car_name",showCarName.getText());
				startActivity(in);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销广播监听

		if(broadCastReceiver!=null){
			app.unregisterReceiver(broadCastReceiver);
		}
	}
	// ListView中显示所有维修的车辆
	public void getCarList(){
		Map<String, String> map = new HashMap<String, String>();
		// device_type is fixed at 20, and jsonText is an empty JSON object because this request
		// takes no parameters.
		map.put("device_type","20");
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"https://interface.carapp.example:20008/server/B10001/car/getCarList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Code "4" hands control to reLogin and skips the rest, including the
							// log line at the end.
							if(response.getString("code").equals("4")){
								app.reLogin(AddVideoActivity.this);
								return;
							}
							if (response.getString("code").equals("0")){
								// A missing car_list and an empty array both lead to hideView.
								if(response.getJSONObject("data").has("car_list")){
									ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
									JSONArray list = response.getJSONObject("data").getJSONArray("car_list");
									for(int i=0;i<list.length();i++){
										RepairCar car = new RepairCar();
										JSONObject recordObj = list.getJSONObject(i);
										car.id = recordObj.getString("car_id");
										car.name = recordObj.getString("car_plate");
										cars.add(car);
									}
									if(cars.size()>0){
										if(adapter==null){
											adapter = new RepariCarVideoAdapters(AddVideoActivity.this, cars);
											listView1.setAdapter(adapter);
										}else{
											// The existing adapter is reused by swapping its list
											// reference and then notifying.
											adapter.items = cars;
											adapter.notifyDataSetChanged();
										}
										listView1.setVisibility(View.GONE);
										// 向下的三角形
										record.setImageResource(R.drawable.repair_down);
										// 有车辆列表（记录列表）
										((RelativeLayout)record.getParent().getParent()).setVisibility(View.VISIBLE);
										// The first car is selected on every load, so a car picked
										// earlier is replaced after onResume. For example, pick
										// the second car and open another screen; on return, the
										// title shows cars[0] again.
										RepairCar car = cars.get(0);
										car.checked = true;
										// 将车牌显示到标题栏
										showCarName.setText(car.name);
										carNumber = car.name;
										car_id = car.id;
										// 记录当前显示车辆
										app.sp.edit().putString(car_id, car.name).apply();
									}else{
										hideView();
									}
								}else{
									hideView();
								}
							}else {
								Const.showToast(AddVideoActivity.this, "读取失败："+response.getString("info"));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// This logs the whole response, and it also runs after a JSON error is
						// caught.
						Log.e("ChannelRepairFragment", response.toString());
					}

					public void hideView(){
						showCarName.setText("请添加车辆");
						listView1.setVisibility(View.GONE);
						// The ListView loses its adapter, but the adapter field keeps the old one,
						// so the next non-empty load goes through the reuse branch and must set it
						// again.
						listView1.setAdapter(null);
						// 向下的三角形
						record.setImageResource(R.drawable.repair_down);
						// 没车辆的背景
						((RelativeLayout)record.getParent().getParent()).setVisibility(View.VISIBLE);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the current title and list are left unchanged.
						Const.showToast(AddVideoActivity.this, "读取失败");
						error.printStackTrace();
					}
				}), "getCode");
	}



	public void getSend(final String car_plate,final String car_id ) {

		String url = "https://interface.carapp.example:20008/server/B10001/video/send";

		StringRequest postRequest = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley already delivers on the main thread; the string is passed on so
						// that dataHandler parses all send responses.
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This restores the go layout, which is the same recovery as code "1" in
				// dataHandler.
				go_video.setVisibility(View.VISIBLE);
				waite_video.setVisibility(View.GONE);
				spinner.stop();
				Const.showToast(AddVideoActivity.this, "发送失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The form body is built when the request is sent: token, device_type 20, and
				// jsonText such as {"car_plate":"<plate>","car_id":"<id>"} from the final
				// arguments.
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata=new JSONObject();

					params.put("token", app.sp.getString("token", null) );
					jsondata.put("car_plate", car_plate);
					jsondata.put("car_id", car_id);
					params.put("device_type","20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry count come from Const rather than Volley's defaults.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}



}
