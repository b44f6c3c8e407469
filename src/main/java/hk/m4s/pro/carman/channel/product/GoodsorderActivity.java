/*
 * Shows the goods passed in with their summed price, and sends them as an order once the user
 * picks Alipay or WeChat. onCreate builds the rows and the total from list, and onClick keeps the
 * payment choice in selectIndex, calling submit only once it is non-zero. submit posts the order
 * and, on code "0", hands the returned payinfo to pay. pay either runs the Alipay task on a worker
 * thread and removes the paid goods from the local database, or builds a WeChat PayReq and closes
 * the screen.
 */
package hk.m4s.pro.carman.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.db.DBManager;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.Arith;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order of the goods checked in the cart: the goods and their total, then pay by Alipay or WeChat.
 */
public class GoodsorderActivity extends Activity {
	private MyApplication app;
	/**
	 * Created with the activity on the main thread, so the Alipay worker posts its result back to
	 * the UI thread through it.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progress;
	private List<GoodsBeen> list;
	/**
	 * Payment choice: 0 none yet, 1 Alipay, 2 WeChat.
	 */
	private int selectIndex;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		list = (List<GoodsBeen>) getIntent().getSerializableExtra("list");
		// Nothing to order: a null or empty list closes the screen before the layout is set.
		if (list == null || list.isEmpty()) {
			Const.showToast(this, "请选择要购买的商品");
			finish();
			return;
		}
		setContentView(R.layout.activity_goods_order);
		LinearLayout goods = (LinearLayout) findViewById(R.id.goods_list);
		double total = 0;
		for (GoodsBeen been : list) {
			TextView row = new TextView(this);
			row.setText(been.getGoods_name() + "  ¥" + been.getMoneys() + " × " + been.getGoods_count());
			goods.addView(row);
			// Example: price "12.50" and count "3" add 37.5 to the total; a price or count that is
			// not a number throws NumberFormatException here.
			total += Double.parseDouble(been.getMoneys()) * Integer.parseInt(been.getGoods_count());
		}
		((TextView) findViewById(R.id.home_order_total)).setText("合计：¥" + Arith.round(total, 2));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home_order_zfb:
		case R.id.home_order_wx:
			selectIndex = v.getId() == R.id.home_order_zfb ? 1 : 2;
			// Both buttons are repainted so that only the chosen one shows the pressed background.
			findViewById(R.id.home_order_zfb).setBackgroundResource(selectIndex == 1 ? R.drawable.list_press_bg1 : R.drawable.list_press_bg);
			findViewById(R.id.home_order_wx).setBackgroundResource(selectIndex == 2 ? R.drawable.list_press_bg1 : R.drawable.list_press_bg);
			break;
		case R.id.home_order_order:
			if (selectIndex == 0) {
				Const.showToast(this, "请选择支付方式");
			} else {
				submit();
			}
			break;
		}
	}

	private void submit() {
		JSONArray cart = new JSONArray();
		for (GoodsBeen been : list) {
			// Each entry is a [goods_id, count] pair, e.g. [["12","3"]], and the whole array goes
			// into cart_info as a string inside jsonText.
			cart.put(new JSONArray().put(been.getGoods_id()).put(been.getGoods_count()));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			// payment is selectIndex minus one: Alipay sends "0", WeChat sends "1".
			map.put("jsonText", new JSONObject().put("goods_source", "1").put("cart_info", cart.toString())
					.put("payment", String.valueOf(selectIndex - 1)).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + Const.API_URL_PAY_SUBMITMY, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							if (response.getString("code").equals("0")) {
								// A JSONException thrown by pay, such as a payinfo that is not
								// valid WeChat JSON, lands in the catch below and shows the
								// generic failure toast.
								pay(response.getJSONObject("data").getString("payinfo"));
							} else {
								Const.showToast(GoodsorderActivity.this, "提交失败：" + response.getString("info"));
							}
						} catch (JSONException e) {
							Const.showToast(GoodsorderActivity.this, "提交失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(GoodsorderActivity.this, "提交失败");
					}
				}), "getCode");
	}

	/**
	 * payInfo is passed straight to Alipay as the order string, or parsed as a JSON object of
	 * WeChat fields; JSON errors go back to the handler in submit.
	 */
	private void pay(final String payInfo) throws JSONException {
		if (selectIndex == 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks until the Alipay flow ends, which is why it runs on this
					// new thread.
					final String result = new PayTask(GoodsorderActivity.this).pay(payInfo);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only result status 9000 counts as paid; any other status keeps the
							// goods in the cart and the screen open.
							if ("9000".equals(new PayResult(result).getResultStatus())) {
								// the goods paid leave the cart
								for (GoodsBeen been : list) {
									DBManager.getDBManager(app).deleteBrandById(been.getGoods_id());
								}
								Const.showToast(GoodsorderActivity.this, "支付成功");
								finish();
							} else {
								Const.showToast(GoodsorderActivity.this, "支付失败");
							}
						}
					});
				}
			}).start();
		} else {
			JSONObject obj = new JSONObject(payInfo);
			IWXAPI api = WXAPIFactory.createWXAPI(this, null);
			if (!api.isWXAppInstalled()) {
				Const.showToast(this, "微信客户端未安装");
			} else {
				PayReq req = new PayReq();
				req.appId = obj.getString("appid");
				req.partnerId = obj.getString("partnerid");
				req.prepayId = obj.getString("prepayid");
				req.packageValue = obj.getString("package");
				req.nonceStr = obj.getString("noncestr");
				req.timeStamp = obj.getString("timestamp");
				req.sign = obj.getString("sign");
				// The appid is also kept in preferences under "appid" before the app is registered
				// and the request sent.
				app.sp.edit().putString("appid", req.appId).apply();
				api.registerApp(req.appId);
				api.sendReq(req);
				finish();
			}
		}
	}
}
