/*
 * Full-screen version of the activity list. The title comes from the launching intent, and the
 * list reloads from the first page in every onResume. Pull-to-refresh and load-more call
 * getActivityList on new threads, and getActivityList posts the token and a last_id cursor. The
 * response handler fills the shared arrayList and creates the adapter only on the first non-empty
 * page, then refreshes or extends the list in place. onLoad stores a four-digit-year refresh time
 * and stops both list indicators.
 */
package hk.m4s.pro.carman.channel.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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

public class MyActivityActivity extends Activity implements XListView.IXListViewListener {

    private Handler handler;
    private XListView xListView;
    private ArrayList<MyActivity> arrayList = new ArrayList<>();
    private MyActivityAdapter adapter;
    /**
     * Paging cursor: "0" requests the first page, and after each non-empty response it holds the
     * last entry's activity_id.
     */
    private String lastId = "0";

    // 这个数代表总的记录数
    int pageCount = 0;
    // 设定加载的页数,默认为1,每点击加载,page就会加1
    int page = 1;

    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        app = MyApplication.getInstance();
        // Shared preferences are read through app below, so when the singleton is not set yet,
        // this activity's application is used and initialized first.
        if (app==null){
            app = (MyApplication) getApplication();
            app.init(this);
        }

        setContentView(R.layout.activity_activity);
        TextView title = (TextView) findViewById(R.id.title);
        // Title text comes from the "title" extra of the launching intent.
        title.setText(getIntent().getStringExtra("title"));

        xListView = (XListView) findViewById(R.id.listview);
        // Load-more stays off until a response shows that more rows remain.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        // Uses its own preference key, separate from the fragment's, so the two screens keep
        // separate refresh times.
        xListView.setRefreshTime(app.sp.getString("refresh_time_activity_activity", ""));
    }

    /**
     * Queues one page request under the tag getCode; isLoad false restarts from the first page and
     * replaces rows, true continues after lastId and appends.
     */
    public void getActivityList(final boolean isLoad) {
        if (!isLoad) {
            lastId = "0";
        }
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "20");
        map.put("token", app.sp.getString("token", null));
        JSONObject job = new JSONObject();
        try {
            job.put("last_id", lastId);
            // The cursor travels as a JSON string, e.g. {"last_id":"0"} for a first page.
            map.put("jsonText", job.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        CustomRequest myReq = new CustomRequest(Request.Method.POST,"https://api.service.example:20008/server/B10001/activity/getActivityList", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Code "4" sends the user to log in again and returns before onLoad, so the
                    // indicators are not stopped on this path.
                    if (response.getString("code").equals("4")) {
                        app.reLogin(MyActivityActivity.this);
                        return;
                    }

                    if (response.getString("code").equals("0")) {
                        JSONObject pageInfo = response.getJSONObject("data").getJSONObject("page_info");
                        // total_count is the server-wide row count that decides below whether
                        // load-more stays on.
                        pageCount = Integer.parseInt(pageInfo.getString("total_count"));

                        if (response.getJSONObject("data").has("activity_list")) {
                            JSONArray array = response.getJSONObject("data").getJSONArray("activity_list");
                            ArrayList<MyActivity> items = new ArrayList<MyActivity>();
                            for (int i = 0; i < array.length(); i++) {
                                MyActivity item = new MyActivity();
                                JSONObject obj = array.getJSONObject(i);
                                item.id = obj.getString("activity_id");
                                // Only the last entry moves the cursor, so the next load-more asks
                                // for entries after it.
                                if (i == array.length() - 1) {
                                    lastId = item.id;
                                }
                                item.type = obj.getString("type");
                                item.title = obj.getString("title");
                                item.time = obj.getString("vaild_time");
                                // Keeps only the text before the first space, e.g. "day time"
                                // becomes "day"; a value with no space is kept whole.
                                if (item.time != null && item.time.contains(" ")) {
                                    item.time = item.time.substring(0, item.time.indexOf(" "));
                                }
                                if (obj.has("max_number")) {
                                    item.max_mun = obj.getString("max_number");
                                }
                                if (obj.has("goods_id")) {
                                    item.goods_id = obj.getString("goods_id");
                                }
                                if (obj.has("goods_name")) {
                                    item.goods_name = obj.getString("goods_name");
                                }
                                if (obj.has("goods_pay")) {
                                    item.temporary_price = obj.getString("goods_pay");
                                }
                                item.count = obj.getString("join_count");
                                item.imgUrl = obj.getString("image_url");
                                item.url = obj.getString("url");
                                item.isJoin = obj.getString("is_join").equals("1");
                                // Wraps the button array as {"buttons":[...]} so it can be passed
                                // on as one string.
                                if (obj.has("custom_button_list")) {
                                    item.buttons = new JSONObject().put("buttons", obj.getJSONArray("custom_button_list")).toString();
                                }
                                items.add(item);
                            }
                            // An empty page changes neither the list nor load-more, but onLoad
                            // still runs below.
                            if (items.size() > 0) {
                                // Rows already shown count only when appending; e.g. with total
                                // 12, a first page of 10 gives 10 < 12 (on), and a load of the
                                // last 2 gives 12 (off).
                                if ((isLoad ? arrayList.size() : 0) + items.size() < pageCount) {
                                    xListView.setPullLoadEnable(true);
                                } else {
                                    xListView.setPullLoadEnable(false);
                                }

                                // The adapter is made once, on the first non-empty page; after
                                // that a refresh replaces rows, a load-more appends them, and the
                                // same adapter is notified.
                                if (adapter == null) {
                                    arrayList.clear();
                                    arrayList.addAll(items);

                                    adapter = new MyActivityAdapter(MyActivityActivity.this, arrayList);
                                    xListView.setAdapter(adapter);
                                } else {
                                    if (!isLoad) {
                                        arrayList.clear();
                                        arrayList.addAll(items);
                                    } else {
                                        arrayList.addAll(items);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        // Posted through the handler so the preference write and list calls run on
                        // the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoad();
                            }
                        });
                    } else {
                        // Any other code shows the server's info text and stops both indicators
                        // without saving a refresh time.
                        Const.showToast(MyActivityActivity.this, "读取失败：" + response.getString("info"));
                        xListView.stopLoadMore();
                        xListView.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error stops only the load-more indicator.
                    xListView.stopLoadMore();
                }
                Log.e("MyActivityActivity", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Const.showToast(MyActivityActivity.this, "读取失败");
                error.printStackTrace();
                xListView.stopLoadMore();
                xListView.stopRefresh();
            }
        });
        RequestManager.addRequest(myReq, "getCode");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from the first page each time the screen comes back to the foreground, and this
        // also makes the first load after onCreate.
        getActivityList(false);
    }

    /**
     * Saves the current time with a four-digit year; commit writes the value before it is read
     * back for the list header.
     */
    private void onLoad() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        app.sp.edit().putString("refresh_time_activity_activity", format.format(new Date()))
                .commit();
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(app.sp.getString("refresh_time_activity_activity", ""));
    }

    @Override
    public void onRefresh() {
        // getActivityList only queues the request, so this thread ends as soon as the request is
        // queued.
        page = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivityList(false);
            }
        }).start();
    }

    @Override
    public void onLoadMore() {
        // Appends the page that follows the current lastId.
        page++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivityList(true);
            }
        }).start();
    }

    /**
     * Handles clicks by view id; only the back view acts, by closing this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
