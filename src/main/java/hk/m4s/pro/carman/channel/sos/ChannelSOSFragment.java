/*
 * Rescue tab: it tracks the position reported by the app's location client, keeps up to three
 * uploaded photos in slot views, and posts a rescue request. upload reads a saved photo by its
 * TMP_IMG name and stores the returned image address as the tag of that slot. submit sends the
 * position, the city and the addresses of the slots that are still visible and tagged. The
 * location listener is registered in onCreateView and removed in onDestroyView.
 */
package hk.m4s.pro.carman.channel.sos;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.view.util.MediaFileManager;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rescue tab: the user's position, up to three photos (taken or picked by the host activity, which fills the
 * first hidden slot and calls upload), the rescue phone, and the request sent with them.
 */
@SuppressLint("ValidFragment")
public class ChannelSOSFragment extends Fragment implements View.OnClickListener {
	/**
	 * File names of the three photos; slot maps each one to its layout, so the name alone decides
	 * where an upload lands.
	 */
	public static final String TMP_IMG1 = "sos_img1.jpg";
	public static final String TMP_IMG2 = "sos_img2.jpg";
	public static final String TMP_IMG3 = "sos_img3.jpg";
	/**
	 * These stay 0 and null until the first location fix arrives, and submit sends them as they
	 * are.
	 */
	public double longitude, latitude;
	public String addr;
	public TextView tvPosition;
	public View layout1, layout2, layout3;
	public ImageView ivImg1, ivImg2, ivImg3;
	private MyApplication app;
	private String title = "道路救援";
	private String tel;
	private ProgressDialog dialog;

	private final BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			addr = location.getCity();
			// tvPosition is set before the listener is registered, and the listener is removed
			// with the view, so the label exists while callbacks arrive.
			tvPosition.setText(addr + "\n经度 " + longitude + "，纬度 " + latitude);
		}
	};

	/**
	 * No-arg constructor used when the system recreates the fragment; the title then stays "道路救援".
	 */
	public ChannelSOSFragment() {
	}

	public ChannelSOSFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplication();
		app.init(getActivity());
		View view = inflater.inflate(R.layout.fragment_channel_sos, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		tvPosition = (TextView) view.findViewById(R.id.sos_position);
		layout1 = view.findViewById(R.id.sos_layout1);
		layout2 = view.findViewById(R.id.sos_layout2);
		layout3 = view.findViewById(R.id.sos_layout3);
		ivImg1 = (ImageView) view.findViewById(R.id.sos_img1);
		ivImg2 = (ImageView) view.findViewById(R.id.sos_img2);
		ivImg3 = (ImageView) view.findViewById(R.id.sos_img3);
		// A built-in number is used when config_sos_tel is not stored.
		tel = app.sp.getString("config_sos_tel", "13800000000");
		TextView tvTel = (TextView) view.findViewById(R.id.sos_tel);
		tvTel.setText("救援电话：" + tel);
		tvTel.setOnClickListener(this);
		view.findViewById(R.id.sos_camera).setOnClickListener(this);
		view.findViewById(R.id.sos_album).setOnClickListener(this);
		view.findViewById(R.id.sos_submit).setOnClickListener(this);
		app.mLocationClient.registerLocationListener(locationListener);
		app.mLocationClient.requestLocation();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregistered here so that location callbacks stop writing to a destroyed view.
		app.mLocationClient.unRegisterLocationListener(locationListener);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sos_tel:
			// ACTION_CALL dials right away instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
			break;
		case R.id.sos_camera:
			// Started from the activity, so the result for request code 1 (camera) or 0 (album)
			// reaches the host activity, not this fragment.
			getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.sos_album:
			getActivity().startActivityForResult(
					new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
			break;
		case R.id.sos_submit:
			submit();
			break;
		}
	}

	/** The slot of a photo file. */
	private View slot(String fileName) {
		// Any name other than the first two maps to layout3.
		return fileName.equals(TMP_IMG1) ? layout1 : fileName.equals(TMP_IMG2) ? layout2 : layout3;
	}

	/**
	 * Sends the saved photo to the image server; its address becomes the tag of its slot, a failure hides the slot.
	 */
	public void upload(final String fileName) {
		final View slot = slot(fileName);
		// The tag is cleared first, so submit skips this slot until the new upload answers.
		slot.setTag(null);
		final byte[] img;
		try {
			RandomAccessFile file = new RandomAccessFile(MediaFileManager.makeFile(getActivity(), "0", fileName), "r");
			img = new byte[(int) file.length()];
			file.readFully(img);
			file.close();
		} catch (IOException e) {
			uploadFailed(slot);
			return;
		}
		// API_URL_UPLOAD is used as the full address with no form params; the body is the raw JPEG
		// bytes set below.
		CustomRequest request = new CustomRequest(Request.Method.POST, Const.API_URL_UPLOAD, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						// Success needs both code "0" and a data object; its url field becomes the
						// slot tag.
						if ("0".equals(response.optString("code")) && data != null) {
							slot.setTag(data.optString("url"));
						} else {
							uploadFailed(slot);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						uploadFailed(slot);
					}
				}) {
			@Override
			public byte[] getBody() {
				return img;
			}

			@Override
			public String getBodyContentType() {
				return "image/jpeg";
			}
		};
		RequestManager.addRequest(request, "upload");
	}

	private void uploadFailed(View slot) {
		// Hiding the slot also keeps it out of submit, which sends only visible slots.
		slot.setVisibility(View.GONE);
		Const.showToast(getActivity(), "图片上传失败");
	}

	private void submit() {
		View[] slots = { layout1, layout2, layout3 };
		JSONArray images = new JSONArray();
		for (View slot : slots) {
			// Example: slot 1 visible with an address and slot 2 visible with its upload still
			// pending give an images array holding one address.
			if (slot.getVisibility() == View.VISIBLE && slot.getTag() != null) {
				images.put(slot.getTag());
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject();
			json.put("longitude", longitude);
			json.put("latitude", latitude);
			// addr may still be null before a fix; org.json drops a key that is put with null.
			json.put("addr", addr);
			json.put("images", images);
			map.put("device_type", "20");
			map.put("token", app.sp.getString("token", null));
			map.put("jsonText", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dialog = ProgressDialog.show(getActivity(), null, "正在发送求救信息，请稍候...");
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				Const.SERVER_HOST + Const.COMID + Const.API_URL_SUBMIT_SOS, map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						String code = response.optString("code");
						// Code "0" clears the photos by hiding all slots, "4" asks the app to log
						// in again, and other codes show the server's info.
						if (code.equals("0")) {
							Const.showToast(getActivity(), "求救信息已发送，请保持电话畅通");
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.GONE);
							layout3.setVisibility(View.GONE);
						} else if (code.equals("4")) {
							app.reLogin(getActivity());
						} else {
							Const.showToast(getActivity(), response.optString("info"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						// On a network error, the message points the user to the rescue phone.
						Const.showToast(getActivity(), "发送失败，请拨打救援电话");
					}
				}), "getCode");
	}
}
