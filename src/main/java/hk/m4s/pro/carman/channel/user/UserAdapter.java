/*
 * Builds the rows of the main user menu and sends each tap to a screen or an action. The
 * UserItem's type picks the branch. Type 0 dispatches further by plugName, other types open record
 * screens, sharing or a cache-clearing dialog, and unknown values do nothing. Most branches pass
 * the row label as the title extra. The pay-password entry posts the token to a service and opens
 * one of two screens by the reply code, and cache clearing asks for confirmation before deleting
 * files under external storage.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.complain.ComplainRecordActivity;
import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.channel.repairs.RepairCordsActivity;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MainActivity;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.DataCleanManager;
import hk.m4s.pro.carman.util.MyVolley;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends BaseAdapter {
	private MainActivity context;
	private ArrayList<UserItem> items;
	  private MyApplication app;

	public UserAdapter(MainActivity context, ArrayList<UserItem> items) {
		this.context = context;
		this.items = items;
		 // app is a field that has just been created, so this check always passes: each
		 // construction fetches the application and initialises it with the hosting activity. The
		 // pay-password request later reads its token from app.sp.
		 if (app == null) {
	            app = (MyApplication) context.getApplication();
	            app.init(context);
	        }
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position,null,null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookups happen only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user, null);
			ViewHolder holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.user_label);
			convertView.setTag(holder);
		}
		// Positions past the end return the row unbound and without a click listener change.
		if (position < items.size()) {
			final UserItem item = items.get(position);
			
			ImageView ivIcon=((ViewHolder)convertView.getTag()).ivIcon;
			ivIcon.setImageResource(item.iconID);
			
			TextView tvTitle=((ViewHolder)convertView.getTag()).tvLabel;
			tvTitle.setText(item.label);
			
			// The listener is replaced on every bind, so a recycled row acts on the item it now
			// shows, which is captured as final.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 0 rows are configured menu entries whose plugName selects the screen; a
					// plugName that matches no branch does nothing.
					if (item.type.equals("0")) {
						if (item.plugName.equals("M4S_CarManagerView")) {
							Intent intent = new Intent(context, UserCarActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_CardView")) {
							Intent intent = new Intent(context,UserWalletActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);

						} else if (item.plugName.equals("M4S_ScoreView")) {
							Intent intent = new Intent(context, UserScoreActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);

						}
						else if (item.plugName.equals("M4S_FinanceView")) {
							Intent intent = new Intent(context,UserFinanceActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);

						}
						else if (item.plugName.equals("M4S_CarRepaireView")) {
							Intent intent = new Intent(context,RepairCordActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}
						else if (item.plugName.equals("M4S_CompanyOrderView")) {
							Intent intent = new Intent(context,RepairCordsActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}
						else if (item.plugName.equals("M4S_PushSetView")) {
							Intent intent = new Intent(context,UserPushSetActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals("M4S_WebView")) {
							Intent intent = new Intent(context,UserGuidActivity.class);
							intent.putExtra("title", item.label);
							context.startActivity(intent);
						}else if (item.plugName.equals(Const.CHANNEL_NAME_Remind)) {
							// The reminder entry opens its screen without a title extra, unlike
							// the other entries.
							context.startActivity(new Intent(context, UserNoticeActivity.class));
						}else if (item.plugName.equals("M4S_PayPassWord")) {
							//支付密码
							IfSstPasswords();
							
						}
					} else if (item.type.equals("1")) {
						Intent intent = new Intent(context, UserGiftRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					} else if (item.type.equals("2")) {
						Intent intent = new Intent(context, UserActivityRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}
					else if (item.type.equals("3")) {
						// Shares through Const.showShare using the main activity's app object; the
						// share text comes from the config_share_content preference, with a fixed
						// welcome text as the fallback.
						Const.showShare(context, context.app, "1", "http://www.shareapp.example/m4s_v4/html/B10001/index.shtml?skey=1213145465454"
								, null, context.app.sp.getString("config_share_content", "欢迎使用M4S"),"0");
					}else if (item.type.equals("4")) {
						Intent intent = new Intent(context, RepairCordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}
					else if (item.type.equals("7")) {
						Intent intent = new Intent(context, RepairCordsActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}
					else if (item.type.equals("5")) {
						Intent intent = new Intent(context, UserActivityBuyRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if (item.type.equals("6")) {
						Intent intent = new Intent(context, ComplainRecordActivity.class);
						intent.putExtra("title", item.label);
						context.startActivity(intent);
					}else if (item.type.equals("100001")) {
						try {
							File rootDir = new File(Environment
									.getExternalStorageDirectory(), "/m4s4/B10001/0/");
							clearCache(rootDir.getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Asks the pay service whether a payment password exists and opens the matching screen. Code 0
	 * opens ForgetPassActivity titled for changing the password, and code 1 opens
	 * SetPayPassActivity to create one. Other codes and malformed replies do nothing, and a
	 * network error shows a toast.
	 */
	public void IfSstPasswords() {
		// 调取接口
		String url = "https://api.carservice.example:20008/server/B10001/pay/ifSstPassword";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsob = new JSONObject(response);
							if (jsob.get("code").equals("0")) {
								Intent in = new Intent(context, ForgetPassActivity.class);
								in.putExtra("title", "修改支付密码");
								context.startActivity(in);
							} else if (jsob.get("code").equals("1")) {
								Intent in = new Intent(context, SetPayPassActivity.class);
								in.putExtra("title", "支付密码设置");
								context.startActivity(in);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff multiplier come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// Sent on MyVolley's queue, not through the RequestManager used by the record screens.
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * 清除所有缓存
	 */
	void clearCache(final String path) {
		// Nothing is deleted until the user confirms; cancelling only closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("是否要清除缓存")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The success toast shows before deletion starts, and deletion runs inside
						// this click handler on the main thread.
						Toast.makeText(context, "清除缓存成功", Toast.LENGTH_SHORT).show();
						DataCleanManager.deleteFolderFile(path, true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * Caches the icon and label views in each row's tag so a rebind skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		ImageView ivIcon;
		TextView tvLabel;
	}
}
