/*
 * Collects a wanted car model, a name and a phone number, checks that all three are filled, and
 * submits them as JSON through RepairCordActivity.post. The no-argument constructor supplies the
 * default title "预约订车". That constructor is the one a recreated fragment goes through.
 */
package hk.m4s.pro.carman.channel.orderCar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约订车频道：填写意向车型、姓名和电话后提交
 */
@SuppressLint("ValidFragment")
public class ChannelOderCarFragment extends Fragment implements View.OnClickListener {
	private String title;
	private EditText etType, etName, etTel;

	public ChannelOderCarFragment() {
		this("预约订车");
	}

	public ChannelOderCarFragment(String title) {
		super();
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_car, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		etType = (EditText) view.findViewById(R.id.order_car_type);
		etName = (EditText) view.findViewById(R.id.order_car_name);
		etTel = (EditText) view.findViewById(R.id.order_car_tel);
		view.findViewById(R.id.order_car_submit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The values are trimmed before checking, so input of only spaces counts as empty and
		// nothing is sent.
		String type = etType.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String tel = etTel.getText().toString().trim();
		if (type.length() == 0 || name.length() == 0 || tel.length() == 0) {
			Const.showToast(getActivity(), "请填写意向车型、姓名和联系电话");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			// Keys are car_name, name and tel. put only throws for a null key or a non-finite
			// number, neither of which occurs here.
			json.put("car_name", type).put("name", name).put("tel", tel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The progress dialog is created and shown before the call and handed over; this fragment
		// keeps no reference to it.
		RepairCordActivity.post(getActivity(), ProgressDialog.show(getActivity(), null, "正在提交，请稍候..."), Const.API_URL_ORDERCAR_ADD, json, new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) {
				Const.showToast(getActivity(), "预约成功，我们会尽快与您联系");
				// Only the car type field is cleared on success; name and phone keep their text.
				etType.setText("");
			}
		});
	}
}
