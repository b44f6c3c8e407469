/*
 * Shows a paged, pull-to-refresh list of user notices fetched from the server. onResume and
 * onRefresh load the first page by resetting lastId to "0", and onLoadMore asks for the page after
 * lastId, which the response handler sets to the notice_id of the last item it parsed. Parsed
 * notices go into arrayList, which is the same list instance the adapter reads: a first page
 * replaces its contents and installs a new adapter, and a later page is appended and the adapter
 * notified. After every outcome (success, server error code, JSON failure or network error),
 * onLoad stamps the refresh time and stops the list's refresh and load-more indicators.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.XListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户公告
 */
public class UserNoticeActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Backing list shared with the adapter by reference, so it is cleared and appended to in place
     * and never reassigned.
     */
    private ArrayList<UserNotice> arrayList = new ArrayList<UserNotice>();
    private UserNoticeAdapter adapter;
    private Handler handler;
    private XListView xListView;
    public MyApplication app;
    /**
     * Paging cursor sent as last_id; "0" requests the first page, and after each non-empty page it
     * holds the last parsed notice_id.
     */
    private String lastId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        app = MyApplication.getInstance();
        // Falls back to the Application object and initialises it when the static instance is not
        // yet set.
        if (app == null) {
            app = (MyApplication) getApplication();
            app.init(this);
        }
        setContentView(R.layout.activity_user_notice);
        xListView = (XListView) findViewById(R.id.listview);
        // Load-more stays off until a response with at least one notice re-enables it.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // Shows the last stored refresh time, or an empty label if none was ever saved.
        xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
    }

    /**
     * 获取公告列表
     */
    private void getNoticeList(final boolean isLoad) {
        if (!isLoad) {
            // A refresh restarts paging, so a later load-more follows on from this first page.
            lastId = "0";
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", "20");
        // The token comes from shared preferences and is null if it was never stored.
        map.put("token", app.sp.getString("token", null));
        try {
            JSONObject jo = new JSONObject().put("last_id", lastId);
            map.put("jsonText", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.carservice.example:20008/server/B10001/notice/getNoticeList", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code "0" counts as success; any other code shows the server's info
                    // text.
                    if (response.getString("code").equals("0")) {
                        // A successful response without notice_list leaves the list as it was but
                        // still falls through to onLoad.
                        if (response.getJSONObject("data").has("notice_list")) {
                            JSONArray list = response.getJSONObject("data").getJSONArray("notice_list");
                            ArrayList<UserNotice> items = new ArrayList<UserNotice>();
                            String[] time;
                            for (int i = 0; i < list.length(); i++) {
                                UserNotice item = new UserNotice();
                                JSONObject recordObj = list.getJSONObject(i);
                                // The day is the text before the first space and the minute is the
                                // text after it, so "D T" gives day "D" and minute "T"; text after
                                // a second space is dropped.
                                time = recordObj.getString("notice_time").split(" ");
                                item.day = time[0];
                                item.minute = time[1];
                                item.title = recordObj.getString("title");
                                item.isRead = recordObj.getString("is_read").equals("1");
                                item.id = recordObj.getString("notice_id");
                                // Only the final element moves the cursor, so the next load-more
                                // continues after the last notice shown.
                                if (i == list.length() - 1) {
                                    lastId = item.id;
                                }
                                item.url = recordObj.getString("notice_url");
                                items.add(item);
                            }
                            // An empty page turns load-more off, which ends paging until a refresh
                            // brings items back.
                            xListView.setPullLoadEnable(items.size() > 0);
                            // An empty page changes nothing, even on refresh, so old rows stay
                            // visible.
                            if (items.size() > 0) {
                                if (!isLoad) {
                                    arrayList.clear();
                                    arrayList.addAll(items);
                                    // A refresh builds a new adapter over the same arrayList
                                    // instance.
                                    adapter = new UserNoticeAdapter(UserNoticeActivity.this, arrayList);
                                    xListView.setAdapter(adapter);
                                } else {
                                    arrayList.addAll(items);
                                    // Appending mutates the shared list, so a redraw of the
                                    // existing adapter is enough.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // On success onLoad is posted through the handler; the failure branches
                        // call it directly.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoad();
                            }
                        });
                    } else {
                        Const.showToast(UserNoticeActivity.this, "读取失败：" + response.getString("info"));
                        onLoad();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoad();
                }
                // The raw response is logged whatever the code, after handling.
                Log.e("UserNoticeActivity", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also end the refresh or load indicator through onLoad.
                Const.showToast(UserNoticeActivity.this, "读取失败");
                error.printStackTrace();
                onLoad();
            }
        });
        RequestManager.addRequest(request, "getCode");
    }

    /**
     * Runs after every request outcome; the timestamp uses pattern "yy-MM-dd HH:mm:ss" and is
     * saved so the next screen shows the same text.
     */
    private void onLoad() {
        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
        // apply() writes asynchronously, but the in-memory value is already updated for the
        // read-back below.
        app.sp.edit().putString("refresh_time_notice_activity", df.format(new Date())).apply();
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
    }

    @Override
    public void onRefresh() {
        // XListView callback; the first-page request is issued from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getNoticeList(false);
            }
        }).start();
    }

    @Override
    public void onLoadMore() {
        // Load-more callback; requests the page after lastId from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getNoticeList(true);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page every time the screen returns to the foreground, including after
        // a notice detail closes, so read states come from the server again.
        getNoticeList(false);
    }

    public void onClick(View view) {
        // Only the back view is handled; any other id does nothing.
        switch (view.getId()) {
        case R.id.back:
            finish();
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
