/*
 * Lets the user view and edit a loan setting made of an amount, a first repayment date and an
 * instalment count. onCreate fills the form first from values cached in app.sp, then posts a fetch
 * request. Any field the server reports differently is overwritten, all three values are cached
 * again, and the returned finance_id is kept. onClick validates the form and rejects a submission
 * that matches the money, date and month fields. Otherwise it posts the edited values, adding
 * finance_id when the fetch supplied one, and a successful save updates the cache and closes the
 * screen. The date is held as year-month-day text, written by onDateSetListener and parsed back
 * when the picker is reopened.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFinanceActivity extends Activity {

	private MyApplication app;
	/**
	 * Last known values, taken from the cache or the server. The save path compares the form
	 * against them to detect an unchanged form, so each stays null until one of those sources
	 * supplies it.
	 */
	private String money, date, month;
	
	private EditText etMoney;
	private TextView tvDate;
	private EditText etMonth;
	
	/**
	 * Set only from a fetch response that contains finance_id; while it is null, the submit body
	 * carries no finance_id key.
	 */
	private String financeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initialises it when no shared instance exists
		// yet, because app.sp is read below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_finance);

		((TextView) findViewById(R.id.title)).setText(getIntent()
				.getStringExtra("title"));

		etMoney = (EditText) findViewById(R.id.user_finance_money);
		tvDate = (TextView) findViewById(R.id.user_finance_date);
		etMonth = (EditText) findViewById(R.id.user_finance_month);
		
		// The cached copy is shown at once, so the form is filled before the network reply
		// arrives.
		money = app.sp.getString("finance_money", null);  
		date = app.sp.getString("finance_date", null);
		month = app.sp.getString("finance_month", null);
		
		// Moves the cursor to the end of the existing text whenever the field gains focus, so
		// typing appends to the prefilled value.
		etMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etMoney.setSelection(etMoney.getText().toString().length());
				}
			}
		});
		etMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etMonth.setSelection(etMonth.getText().toString().length());
				}
			}
		});
		
		if(money != null){
			etMoney.setText(money);
		}
		if(date != null){
			tvDate.setText(date);
		}
		if(month != null){
			etMonth.setText(month);
		}
		
		// 从接口获取
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		JSONObject json = new JSONObject();
		// The fetch sends an empty JSON object as jsonText; only device_type and token go
		// alongside it.
		map.put("jsonText", json.toString());
		
		Log.e("金融设置获取接口", "URL:https://api.carapp.example:20008/server/B10001/finance/getFinanceSetting\n参数："
				+ map.get("jsonText"));
		RequestManager.addRequest(
				new CustomRequest(Request.Method.POST,
						"https://api.carapp.example:20008/server/B10001/finance/getFinanceSetting", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject resp) {
								try {
									// A code of "0" counts as success. Any other code shows the
									// server's info text and closes the screen, as a transport
									// error in the error listener also does.
									if (resp.getString("code").equals("0")) {
										JSONObject obj = resp.getJSONObject("data");
										if(obj.has("loan_money")){
											String money = obj.getString("loan_money");
											// The field is rewritten only when the server value
											// differs from the one held. For example, a cached
											// "5000" and a server "6000" replaces the text, while
											// equal values leave the field as it is.
											if(UserFinanceActivity.this.money == null || !money.equals(UserFinanceActivity.this.money)){
												UserFinanceActivity.this.money = money;
												etMoney.setText(UserFinanceActivity.this.money);
											}
										}
										if(obj.has("start_time")){
											String date = obj.getString("start_time");
											if(UserFinanceActivity.this.date == null || !date.equals(UserFinanceActivity.this.date)){
												UserFinanceActivity.this.date = date;
												tvDate.setText(UserFinanceActivity.this.date);
											}
										}
										if(obj.has("count")){
											String month = obj.getString("count");
											if(UserFinanceActivity.this.month == null || !month.equals(UserFinanceActivity.this.month)){
												UserFinanceActivity.this.month = month;
												etMonth.setText(UserFinanceActivity.this.month);
											}
										}
										// All three values are written back even when the response
										// lacked some keys. A key the server left out keeps its
										// earlier value, and one that was never known is stored as
										// null.
										app.sp.edit().putString("finance_money", UserFinanceActivity.this.money).putString("finance_date", UserFinanceActivity.this.date).putString("finance_month", UserFinanceActivity.this.month).apply();
										if(obj.has("finance_id")){
											financeId = obj.getString("finance_id");
										}
									} else {
										Const.showToast(
												UserFinanceActivity.this,
												"读取设置失败："
														+ resp.getString("info"));
										finish();
									}
								} catch (JSONException e) {
									// A malformed response is only printed, so the screen stays
									// open with whatever the cache supplied.
									e.printStackTrace();
								}
								Log.e("UserFinanceActivity",
										resp.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Const.showToast(UserFinanceActivity.this, "读取设置失败");
								error.printStackTrace();
								finish();
							}
						}), "getCode");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_finance_date:
			Calendar calendar = Calendar.getInstance();
			Date myDate = new Date();
			calendar.setTime(myDate);
			// The placeholder text means no date has been chosen yet, so the picker opens on
			// today. Otherwise the shown text is split on '-' into year, month and day.
			if (tvDate.getText().toString().trim().equals("请选择")) {
				new DatePickerDialog(this, onDateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			} else {
				String str = tvDate.getText().toString().trim();
				String[] strs = str.split("-");
				// DatePickerDialog months are zero-based, so a shown month of 3 becomes index 2.
				int mon = Integer.parseInt(strs[1]) - 1;
				new DatePickerDialog(this, onDateSetListener,
						Integer.parseInt(strs[0]), mon,
						Integer.parseInt(strs[2])).show();
			}
			break;
		case R.id.user_finance_save:
			// The checks run in order and stop at the first failure. Only the exact trimmed text
			// "0" is rejected as zero.
			if(etMoney.getText().toString().trim().equals("")){
				Const.showToast(UserFinanceActivity.this, "贷款金额不能为空");
				etMoney.requestFocus();
			} else if(etMoney.getText().toString().trim().equals("0")){
				Const.showToast(UserFinanceActivity.this, "贷款金额不能为0");
				etMoney.requestFocus();
			} else if(etMonth.getText().toString().trim().equals("")){
				Const.showToast(UserFinanceActivity.this, "分期数不能为空");
				etMonth.requestFocus();
			} else if(etMonth.getText().toString().trim().equals("0")){
				Const.showToast(UserFinanceActivity.this, "分期数不能为0");
				etMonth.requestFocus();
			} else if(tvDate.getText().toString().trim().equals("请选择")){
				Const.showToast(UserFinanceActivity.this, "起始还款日期未选择");
			} else if(money != null && money.equals(etMoney.getText().toString().trim()) && date != null && date.equals(tvDate.getText().toString().trim()) && month != null && month.equals(etMonth.getText().toString().trim())){
				Const.showToast(UserFinanceActivity.this, "没做任何改变");
			} else{
				// The dialog is stored in the progress field so that both listeners and the JSON
				// catch block can dismiss it.
				progress = ProgressDialog.show(this, null, "提交中，请稍候...");
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("device_type", "20");
					map.put("token", app.sp.getString("token", null));

					JSONObject json = new JSONObject();
					// Field text is sent here without trimming, while the cache written after
					// success stores the trimmed text.
					json.put(
							"loan_money",
							etMoney.getText().toString()).put(
							"start_time",
							tvDate.getText().toString()).put(
							"count",
							etMonth.getText().toString());
					
					if(financeId != null){
						json.put("finance_id", financeId);
					}

					map.put("jsonText", json.toString());

					Log.e("金融设置提交接口", "URL:https://api.carapp.example:20008/server/B10001/finance/submitFinanceSetting"
							+ "\n参数："+ map.get("jsonText"));
					RequestManager.addRequest(
							new CustomRequest(Request.Method.POST,
									"https://api.carapp.example:20008/server/B10001/finance/submitFinanceSetting", map,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject resp) {
											progress.dismiss();
											try {
												if (resp.getString("code").equals("0")) {
													Const.showToast(UserFinanceActivity.this, "保存成功");
													// The cache is updated only after the server
													// confirms, using the current field contents. A
													// rejection keeps the screen open for another
													// attempt.
													app.sp.edit().putString("finance_money", etMoney.getText().toString().trim()).putString("finance_date", tvDate.getText().toString().trim()).putString("finance_month", etMonth.getText().toString().trim()).apply();
													finish();
												} else {
													Const.showToast(
															UserFinanceActivity.this,
															"保存失败："
																	+ resp.getString("info"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Log.e("UserFinanceActivity",
													resp.toString());
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// A transport failure dismisses the dialog and keeps
											// the screen open, unlike a fetch failure, which
											// closes it.
											progress.dismiss();
											Const.showToast(UserFinanceActivity.this, "保存失败");
											error.printStackTrace();
										}
									}), "getCode");
				} catch (JSONException e) {
					progress.dismiss();
					Const.showToast(UserFinanceActivity.this, "保存失败" + e.getMessage());
					e.printStackTrace();
				}
			}
			break;
		}
	}

	DatePickerDialog.OnDateSetListener onDateSetListener= new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker datePicker, int y, int m, int d){
			// Adds one to the zero-based month and pads nothing: y=Y, m=2, d=5 gives "Y-3-5",
			// which the else branch in onClick splits back into three parts.
			String date = new StringBuilder().append(y).append("-").append(m + 1).append("-").append(d).toString();
			tvDate.setText(date);
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Shared by the save path and its listeners, and assigned only when a submission starts.
	 */
	private ProgressDialog progress;

}
