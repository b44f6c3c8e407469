/*
 * Lists the user's cars and shows the repair records of the chosen one. onCreateView wires the
 * plate label and the two lists, then getCarList loads the cars into carIds and carPlates, whose
 * indexes line up with the rows of listView1. Picking a row, or loading at least one car, calls
 * showCar, which posts path with that car_id and fills listView. With no cars, tapping the label
 * opens UserCarAddActivity instead of the car list.
 */
package hk.m4s.pro.carman.channel.repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.user.UserCarAddActivity;
import hk.m4s.pro.carman.main.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修档案频道：用户的车辆和所选车辆的维修记录；没有车辆时可添加车辆
 */
@SuppressLint("ValidFragment")
public class ChannelRepairFragment extends Fragment {
	private String title;
	private TextView showCarName, tvNorecord;
	private ListView listView1, listView;
	/**
	 * Parallel lists: index i of carIds is the car shown at row i of listView1, which is built
	 * from carPlates.
	 */
	private ArrayList<String> carIds = new ArrayList<String>();
	private ArrayList<String> carPlates = new ArrayList<String>();
	/** 所选车辆的维修记录接口 */
	protected String path = Const.API_URL_GET_REPAIR;

	/**
	 * The system recreates fragments through this no-arg constructor, so a restored instance
	 * always shows the title "维修档案".
	 */
	public ChannelRepairFragment() {
		this("维修档案");
	}

	public ChannelRepairFragment(String title) {
		super();
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_repair, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		showCarName = (TextView) view.findViewById(R.id.repair_car);
		listView1 = (ListView) view.findViewById(R.id.listview1);
		listView = (ListView) view.findViewById(R.id.listview);
		tvNorecord = (TextView) view.findViewById(R.id.norecord);
		showCarName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (carIds.isEmpty())	//主界面收到1000的结果后重新读取车辆
					getActivity().startActivityForResult(new Intent(getActivity(), UserCarAddActivity.class), 1000);
				else
					listView1.setVisibility(listView1.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				listView1.setVisibility(View.GONE);
				showCar(position);
			}
		});
		getCarList();
		return view;
	}

	public void getCarList() {
		// getCarList is public and may be called before the view exists; without the labels there
		// is nothing to fill, so it returns.
		if (showCarName == null)
			return;
		RepairCordActivity.post(getActivity(), null, Const.API_URL_GET_CAR, new JSONObject(), new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray cars = data.getJSONArray("car_list");
				// Cleared first so that reloading after a car is added does not append duplicates.
				carIds.clear();
				carPlates.clear();
				for (int i = 0; i < cars.length(); i++) {
					carIds.add(cars.getJSONObject(i).getString("car_id"));
					carPlates.add(cars.getJSONObject(i).getString("car_plate"));
				}
				listView1.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, carPlates));
				if (cars.length() > 0) {
					// The first car is chosen automatically, which also loads its records.
					showCar(0);
				} else {
					showCarName.setText("请添加车辆");
					// With no cars, the old records are removed and the no-record notice is shown.
					listView.setAdapter(null);
					tvNorecord.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** 显示第position辆车和它的维修记录 */
	private void showCar(int position) {
		showCarName.setText(carPlates.get(position));
		JSONObject json = new JSONObject();
		try {
			json.put("car_id", carIds.get(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RepairCordActivity.post(getActivity(), null, path, json, new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray list = data.getJSONArray("repair_list");
				listView.setAdapter(RepairCordActivity.adapter(getActivity(), list, "repair_name", "state", "repair_time"));
				// The notice shows only for an empty repair_list.
				tvNorecord.setVisibility(list.length() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

}
