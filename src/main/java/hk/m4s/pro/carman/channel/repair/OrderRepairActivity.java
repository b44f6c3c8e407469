/*
 * Lets the user book a repair by picking a car, a service and a time from three spinners and
 * posting them. onCreate loads the cars and the services in parallel, and choosing a service makes
 * getTime load that service's times. The list helper turns each JSON array into spinner names and
 * fills carIds or serverIds in the same order, so the selected position indexes the matching id at
 * submit.
 */
package hk.m4s.pro.carman.channel.repair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约维修：选择车辆、服务项目和时间后提交
 */
public class OrderRepairActivity extends Activity {
	private Spinner spCar, spServer, spTime;
	private ArrayList<String> carIds = new ArrayList<String>();
	/**
	 * Same order as the service spinner's names; rebuilt whenever the service list loads.
	 */
	private ArrayList<String> serverIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_repair);
		spCar = (Spinner) findViewById(R.id.order_car);
		spServer = (Spinner) findViewById(R.id.order_server);
		spTime = (Spinner) findViewById(R.id.order_time);
		// A spinner reports a selection once its adapter is set, so the first service's times load
		// without a tap.
		spServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getTime();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		RepairCordActivity.post(this, null, Const.API_URL_GET_CAR, new JSONObject(), new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				spCar.setAdapter(list(data.getJSONArray("car_list"), "car_id", "car_plate", carIds));
			}
		});
		RepairCordActivity.post(this, null, Const.API_URL_ORDER_SERVERLIST, new JSONObject(), new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				spServer.setAdapter(list(data.getJSONArray("server_list"), "server_id", "server_name", serverIds));
			}
		});
	}

	/** 列表项的名称（idField为null时即列表项本身），ids收集它们的编号 */
	private ArrayAdapter<String> list(JSONArray array, String idField, String nameField, ArrayList<String> ids) throws JSONException {
		ArrayList<String> names = new ArrayList<String>();
		// Cleared so that a reload replaces the ids; for example [{"car_id":"7","car_plate":"A1"}]
		// gives names ["A1"] and ids ["7"].
		ids.clear();
		for (int i = 0; i < array.length(); i++) {
			if (idField != null)
				ids.add(array.getJSONObject(i).getString(idField));
			// With idField null, each array entry must itself be a string, as the time list is.
			names.add(idField != null ? array.getJSONObject(i).getString(nameField) : array.getString(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/** 所选服务项目的可预约时间 */
	private void getTime() {
		JSONObject json = new JSONObject();
		try {
			json.put("server_id", serverIds.get(spServer.getSelectedItemPosition()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RepairCordActivity.post(this, null, Const.API_URL_ORDER_GETTime, json, new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				// Times need no ids because the chosen text itself is sent, so a throwaway list is
				// passed.
				spTime.setAdapter(list(data.getJSONArray("time_list"), null, null, new ArrayList<String>()));
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.order_submit:
				// getSelectedItem is null while a spinner has no items, for example when there are
				// no cars or a list has not loaded yet.
				if (spCar.getSelectedItem() == null) {
					Const.showToast(this, "请先添加车辆");
				} else if (spServer.getSelectedItem() == null || spTime.getSelectedItem() == null) {
					Const.showToast(this, "请选择服务项目和时间");
				} else {
					JSONObject json = new JSONObject();
					try {
						// The position of each spinner indexes its id list; order_time is the
						// chosen time string itself.
						json.put("car_id", carIds.get(spCar.getSelectedItemPosition()))
								.put("server_id", serverIds.get(spServer.getSelectedItemPosition()))
								.put("order_time", spTime.getSelectedItem());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The dialog is handed to post, which dismisses it on a reply or a network
					// error; the screen closes only on code 0.
					RepairCordActivity.post(this, ProgressDialog.show(this, null, "正在提交，请稍候..."), Const.API_URL_ORDER_ADD, json, new RepairCordActivity.Reply() {
						@Override
						public void onReply(JSONObject data) {
							Const.showToast(OrderRepairActivity.this, "预约成功");
							finish();
						}
					});
				}
				break;
		}
	}

}
