/*
 * Shows one activity's detail page in a WebView and lets the user claim it, pay for it or sign up
 * for it, or jump to other screens through server-defined buttons. Parameters come from a "keys"
 * bundle, or, when the intent carries the push flag, from a POST in getDetail that fills the same
 * fields before the same button and page setup runs. The type code picks the endpoint path in
 * apiName and the word in buttonLabel. submit posts to that path, and the join view text and the
 * confirm dialogs read buttonLabel. A max_time in a submit reply starts MyThread, which ticks the
 * handler once a second to count maxTime down on the main thread. While maxTime is above zero, a
 * dynamic button's confirm dialog refuses to submit.
 */
package hk.m4s.pro.carman.channel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.carbusiness.SelectUserActivity;
import hk.m4s.pro.carman.channel.insurance.InsuranceActivity;
import hk.m4s.pro.carman.channel.photoview.PhotoActivity;
import hk.m4s.pro.carman.channel.product.ProduceActivity;
import hk.m4s.pro.carman.channel.repair.OrderRepairActivity;
import hk.m4s.pro.carman.channel.sos.SOSActivity;
import hk.m4s.pro.carman.channel.usedcar.UsedCarActivity;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.utils.CommonUtils;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import hsl.p2pipcam.activity.AddVideoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Activity id, sent as activity_id in submit and passed on to OrderActivity; on the push path
     * it comes from the info_id extra.
     */
    private String id;
    /**
     * Goods id passed to OrderActivity from the dynamic button flow; on the push path it stays
     * null unless the detail reply has goods_id.
     */
    private String goods_id;
    /**
     * Only 1, 2, 3 and 6 set apiName and buttonLabel; any other value leaves buttonLabel null,
     * which hides the join view.
     */
    private int type;//1表示领取，2表示支付，3表示报名，6表示支付
    /**
     * For type 3 it decides both the label (cancel versus sign up) and the action sent in submit,
     * and it is flipped after each successful submit.
     */
    private boolean isJoin;
    /**
     * Expiry day in yyyy-MM-dd form; submit refuses once a full day past it has elapsed, and skips
     * the check when it is null, blank or unparseable.
     */
    private String time;
    private String title;
    /**
     * Page loaded into the WebView and the base of the share link, which appends "&" parameters to
     * it.
     */
    private String shareUrl;
    /**
     * Path appended to the server base in submit; it stays null until the type switch sets it.
     */
    private String apiName;
    /**
     * Verb shown in the join view after "我要" and in every confirm dialog; it also restores the
     * join view's text when the countdown ends.
     */
    private String buttonLabel;
    /**
     * Seconds left before another submit is allowed; set from max_time in a submit reply,
     * decremented by the handler on the main thread, and read by MyThread on its worker thread.
     */
    private int maxTime;

    private TextView tvJoin;
    private ProgressDialog progress;
    private MyApplication app;
    private ImageView reset_img;
    private RelativeLayout reset_layout, content_layout;

    /**
     * Kept as a string and parsed with Integer.parseInt when a type 6 dynamic button is confirmed,
     * so it must hold a plain integer; values at or below zero block the order screen.
     */
    private String max_num = "1";
    /**
     * On the bundle path it is overwritten unconditionally, so it becomes null when the bundle has
     * no price.
     */
    private String price = "";
    private String goods_name = "";
    private TextView home_activity_detail_custom1;

    ProgressWebView webView;
    private LinearLayout lineartLayout;
    /**
     * Plugin names of the dynamic buttons in the order they were added, so a button's id doubles
     * as its index here.
     */
    private List<String> lists;

    /**
     * Raw JSON from the bundle, expected as an object whose "buttons" array holds items with
     * plugin_name and button_name.
     */
    private String buttons;
    private String imgUrl;

    /**
     * Binds the views, then either asks the server for the details (push launch) or reads them
     * from the bundle and builds the buttons and the page at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);

        lineartLayout = (LinearLayout) findViewById(R.id.lineartLayout);
        // Horizontal orientation lines the dynamic buttons up in a single row.
        lineartLayout.setOrientation(LinearLayout.HORIZONTAL);

        tvJoin = (TextView) findViewById(R.id.home_activity_detail_submit);
        home_activity_detail_custom1 = (TextView) findViewById(R.id.home_activity_detail_custom1);

        reset_layout = (RelativeLayout) findViewById(R.id.reset_layout);
        content_layout = (RelativeLayout) findViewById(R.id.content_layout);

        reset_img = (ImageView) findViewById(R.id.reset_img);
        // The retry image routes to onClick, which repeats the load that failed.
        reset_img.setOnClickListener(this);

        // Falls back to the Application object and initialises it when the singleton is not yet
        // set.
        app = MyApplication.getInstance();
        if (app == null) {
            app = (MyApplication) (getApplication());
            app.init(this);
        }
        webView = (ProgressWebView) findViewById(R.id.webview);
        // JavaScript is enabled so the activity page's scripts run inside the view.
        webView.getSettings().setJavaScriptEnabled(true);

        //获取参数：id, type, is_join, vaild_time, shareUrl, title
        if (getIntent().getBooleanExtra("push", false)) {
            // A push launch carries only info_id; everything else waits for getDetail's reply, so
            // the WebView stays empty when offline.
            id = getIntent().getStringExtra("info_id");
            if (CommonUtils.isNetWorkConnected(app)) {
                getDetail();
            } else {
                Toast.makeText(app, "无网络，请检查!", Toast.LENGTH_SHORT).show();
            }
        } else {

            // A non-push launch must supply the "keys" bundle, and every field below is read from
            // it.
            Bundle bundle = getIntent().getBundleExtra("keys");
            id = bundle.getString("id");
            goods_id = bundle.getString("goods_id");
            // type arrives as a string; parseInt throws if it is missing or not numeric.
            type = Integer.parseInt(bundle.getString("type"));
            isJoin = bundle.getBoolean("join");
            time = bundle.getString("time");
            title = bundle.getString("name");
            shareUrl = bundle.getString("url");

            imgUrl = bundle.getString("img_url");
            // max_num keeps its default of "1" when the bundle has none, so the type 6 check
            // passes by default.
            if (bundle.getString("max_num") != null) {
                max_num = bundle.getString("max_num");
            }

            buttons = bundle.getString("buttons");//自定义按钮
            price = bundle.getString("price");

            //判断自定义按钮
            if (buttons != null) {

                // A JSONException anywhere here, such as a missing "buttons" key or item field,
                // skips the rest of this branch; buttons already added stay, and apiName and
                // buttonLabel stay unset.
                try {
                    JSONObject obj = new JSONObject(buttons);
                    JSONArray arry = new JSONArray();//创建JSONArray对象
                    //将json字符串转为JSONArray对象
                    JSONArray jsonArray = obj.getJSONArray("buttons");

                    // With at least one entry, each item becomes an orange Button; with an empty
                    // array only the join view is configured.
                    if (jsonArray.length() > 0) {

                        lineartLayout.setVisibility(View.VISIBLE);
                        lists = new ArrayList<String>();
                        //定义参数
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
                        // Weight 1 with fill-parent sizes makes the buttons share the row width
                        // equally; with three buttons each gets a third, less its margins.
                        layoutParams.setMargins(10, 0, 10, 10);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);// 得到每个JSONObject
                            //動態生成Button並添加到LinearLayout
                            Button button = new Button(app);
                            lists.add(item.getString("plugin_name"));

                            button.setText(item.getString("button_name"));
                            button.setTextSize(16);
                            button.setBackgroundResource(R.drawable.selector_btnbg_orange);
                            button.setLayoutParams(layoutParams);
                            // The id equals the loop index so the click handler can read the
                            // plugin name back from lists; the tag holds the same value.
                            button.setTag(i);
                            button.setId(i);
                            lineartLayout.addView(button);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {

                                    int index = v.getId();//获取字符串中第几个元素

                                    // Each known plugin name opens its screen and closes this one;
                                    // "baodao" instead asks for confirmation and stays here, and
                                    // an unmatched name does nothing.
                                    if (lists.get(index).toString().equals("M4S_ChatView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, SelectUserActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else if (lists.get(index).toString().equals("M4S_OrderRepairView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, OrderRepairActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (lists.get(index).toString().equals("M4S_RescueView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, SOSActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (lists.get(index).toString().equals("baodao")) {
                                        // The message reads buttonLabel when the dialog opens, so
                                        // it reflects the type switch that runs after the buttons
                                        // are created.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MyActivityDetailActivity.this);
                                        builder.setMessage("您确定要" + buttonLabel + "吗？");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {// 判断志愿、报名、支付
                                                if (type == 6) {// 跳转到支付页面

                                                    if (Integer.parseInt(max_num) <= 0) {//比较后天返回的人数是否小于等于0
                                                        Const.showToast(app, "您暂时不能参加");
                                                    } else {
                                                        // Type 6 goes straight to OrderActivity with the
                                                        // bundle's goods and price and does not post to the
                                                        // server.
                                                        Intent intent = new Intent(MyActivityDetailActivity.this, OrderActivity.class);
                                                        intent.putExtra("id", goods_id);
                                                        intent.putExtra("name", title);
                                                        intent.putExtra("activity_id", id);
                                                        intent.putExtra("price", price);// 活动商品的价格
                                                        intent.putExtra("max", max_num);// 活动的最大数量
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    // While a countdown from an earlier submit is
                                                    // running, the tapped button is disabled and shows
                                                    // the seconds left instead of submitting again; with
                                                    // maxTime 12 it reads "12".
                                                    if (maxTime > 0) {
                                                        v.setEnabled(false);
                                                        Button b = (Button) v;
                                                        b.setText("" + maxTime);
                                                    } else {
                                                        submit();
                                                    }
                                                }
                                            }


                                        });
                                        builder.setNegativeButton("取消", null);
                                        builder.create().show();
                                    } else if (lists.get(index).toString().equals("M4S_InsuranceView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, InsuranceActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (lists.get(index).toString().equals("M4S_PhotoView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, PhotoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (lists.get(index).toString().equals("M4S_ProductView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, ProduceActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (lists.get(index).toString().equals("M4S_CarHomeView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, AddVideoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (lists.get(index).toString().equals("M4S_UsedCarView")) {
                                        Intent intent = new Intent(MyActivityDetailActivity.this, UsedCarActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            });


                        }

                        // Runs after all buttons are added but before any can be tapped, so
                        // apiName and buttonLabel are ready for their dialogs.
                        tvJoin.setVisibility(View.VISIBLE);
                        switch (type) {
                            case 1:
                                apiName = "/activity/joinGetActivity";//领取
                                buttonLabel = "领取";

                                break;
                            case 2:
                                apiName = "/activity/joinPayActivity";//支付
                                buttonLabel = "支付";

                                break;
                            case 3:
                                apiName = "/activity/joinSignUpActivity";//报名
                                // isJoin decides which label shows; submit then sends action "0"
                                // when already joined and "1" otherwise.
                                if (isJoin) {
                                    buttonLabel = "取消报名";
                                } else {
                                    buttonLabel = "报名";
                                }
                                break;
                            case 6:
                                apiName = "/activity/joinPayActivity";//支付
                                buttonLabel = "支付";
                                break;

                        }
                        // With an unknown type buttonLabel stays null and the join view is hidden,
                        // while the dynamic buttons stay visible.
                        if (buttonLabel != null) {

                            // The join view takes the same weighted parameters as the dynamic
                            // buttons.
                            tvJoin.setLayoutParams(layoutParams);

                            tvJoin.setText("我要" + buttonLabel);
                        } else {
                            tvJoin.setVisibility(View.GONE);
                        }

                    } else {
                        // An empty button list still shows the row, and the join view is set up
                        // exactly as when no JSON is given.
                        lineartLayout.setVisibility(View.VISIBLE);
                        tvJoin.setVisibility(View.VISIBLE);
                        switch (type) {
                            case 1:
                                apiName = "/activity/joinGetActivity";//领取
                                buttonLabel = "领取";

                                tvJoin.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                apiName = "/activity/joinPayActivity";//支付
                                buttonLabel = "支付";

                                tvJoin.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                apiName = "/activity/joinSignUpActivity";//报名

                                if (isJoin) {
                                    buttonLabel = "取消报名";
                                } else {
                                    buttonLabel = "报名";
                                }
                                tvJoin.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                apiName = "/activity/joinPayActivity";//支付
                                buttonLabel = "支付";

                                break;

                        }
                        if (buttonLabel != null) {
                            tvJoin.setVisibility(View.VISIBLE);
                            tvJoin.setText("我要" + buttonLabel);
                        } else {
                            tvJoin.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


            } else {

                // Without a buttons extra only the join view is offered, labelled from the type.
                lineartLayout.setVisibility(View.VISIBLE);
                tvJoin.setVisibility(View.VISIBLE);
                switch (type) {
                    case 1:
                        apiName = "/activity/joinGetActivity";//领取
                        buttonLabel = "领取";

                        tvJoin.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        apiName = "/activity/joinPayActivity";//支付
                        buttonLabel = "支付";

                        tvJoin.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        apiName = "/activity/joinSignUpActivity";//报名

                        if (isJoin) {
                            buttonLabel = "取消报名";
                        } else {
                            buttonLabel = "报名";
                        }
                        tvJoin.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        apiName = "/activity/joinPayActivity";//支付
                        buttonLabel = "支付";

                        tvJoin.setVisibility(View.VISIBLE);
                        break;

                }
                if (buttonLabel != null) {
                    tvJoin.setVisibility(View.VISIBLE);
                    tvJoin.setText("我要" + buttonLabel);
                } else {
                    tvJoin.setVisibility(View.GONE);
                }
            }

            // Every link the page opens is loaded inside this WebView, and each navigation
            // restores the content and hides the retry layout that onReceivedError shows.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    content_layout.setVisibility(View.VISIBLE);
                    reset_layout.setVisibility(View.GONE);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                // A load error swaps the content for the retry layout, whose image triggers a
                // reload in onClick.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    content_layout.setVisibility(View.GONE);
                    reset_layout.setVisibility(View.VISIBLE);

                }
            });
            // A page whose title contains "404" is stopped and the retry layout is shown; unlike
            // onReceivedError, content_layout is left visible here.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (title.contains("404")) {
                        view.stopLoading();
                        reset_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The page loads only after both clients are set, so they see its first navigation and
            // errors.
            webView.loadUrl(shareUrl);
        }
    }


    /**
     * Posts info_id and plugin_name from the intent to the push detail endpoint. On code "0" it
     * copies the reply into the same fields the bundle path fills and repeats that path's button,
     * join view and WebView setup. Any other code shows the reply's info and closes the screen,
     * and a network failure closes it without a message.
     */
    private void getDetail() {
        Map<String, String> map = new HashMap<String, String>();
        // Same device_type and token pair that submit sends.
        map.put("device_type", "20");
        map.put("token", app.sp.getString("token", null));
        try {
            Intent intent = getIntent();
            // Built from the intent extras rather than the id field, so the intent stored by
            // onNewIntent decides what a retry fetches.
            map.put("jsonText", new JSONObject().put("info_id", intent.getStringExtra("info_id")).put("plugin_name", intent.getStringExtra("plugin_name")).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.addRequest(new CustomRequest(Request.Method.POST, "https://api.example:20008/server/B10001/push/pushPosition", map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // code is read with getString, so a numeric 0 in the reply also
                            // matches "0".
                            if (response.getString("code").equals("0")) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                type = Integer.parseInt(jsonObject.getString("type"));
                                // Only the exact string "1" counts as joined.
                                isJoin = (jsonObject.getString("is_join").equals("1") ? true : false);
                                time = jsonObject.getString("vaild_time");
                                title = jsonObject.getString("title");
                                // Optional keys are read with has() so they keep earlier values
                                // when absent; type, is_join, vaild_time, title and url are
                                // required, and a missing one ends parsing through the
                                // JSONException.
                                if (jsonObject.has("goods_id")) {
                                    goods_id = jsonObject.getString("goods_id");
                                }
                                if (jsonObject.has("max_number")) {
                                    max_num = jsonObject.getString("max_number");
                                }
                                shareUrl = jsonObject.getString("url");
                                if (jsonObject.has("goods_pay")) {
                                    price = jsonObject.getString("goods_pay");
                                }
                                if (jsonObject.has("image_url")) {
                                    imgUrl = jsonObject.getString("image_url");
                                }


                                //判断自定义按钮
                                if (jsonObject.has("custom_button_list")) {



                                    // Unlike the bundle path, the row is shown and the join view
                                    // sized only when custom_button_list exists, and the margins
                                    // are vertical rather than horizontal.
                                    lineartLayout.setVisibility(View.VISIBLE);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
                                    layoutParams.setMargins(0, 10, 0, 10);


                                    JSONArray jsonArray = jsonObject.getJSONArray("custom_button_list");

                                    lists = new ArrayList<String>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);// 得到每个JSONObject

                                        Button button = new Button(app);
                                        lists.add(item.getString("plugin_name"));

                                        //動態生成Button並添加到LinearLayout
                                        button.setText(item.getString("button_name"));
                                        button.setTextSize(16);
                                        button.setBackgroundResource(R.drawable.selector_btnbg_orange);
                                        button.setLayoutParams(layoutParams);
                                        button.setTag(i);
                                        // As on the bundle path, the id is the loop index read
                                        // back in the click handler.
                                        button.setId(i);
                                        lineartLayout.addView(button);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View v) {

                                                int index = v.getId();

                                                if (lists.get(index).toString().equals("M4S_ChatView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, SelectUserActivity.class);
                                                    startActivity(intent);
                                                    finish();

                                                } else if (lists.get(index).toString().equals("M4S_OrderRepairView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, OrderRepairActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (lists.get(index).toString().equals("baodao")) {
                                                    // Same confirm flow as the bundle path: type 6
                                                    // checks max_num and opens the order screen, other
                                                    // types submit unless the countdown is running.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyActivityDetailActivity.this);
                                                    builder.setMessage("您确定要" + buttonLabel + "吗？");
                                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {// 判断志愿、报名、支付

                                                            if (type == 6) {// 跳转到支付页面
                                                                if (Integer.parseInt(max_num) <= 0) {//比较后天返回的人数是否小于等于0
                                                                    Const.showToast(app, "您暂时不能参加");
                                                                } else {
                                                                    Intent intent = new Intent(MyActivityDetailActivity.this, OrderActivity.class);
                                                                    intent.putExtra("id", goods_id);
                                                                    intent.putExtra("name", title);
                                                                    intent.putExtra("price", price);// 活动商品的价格
                                                                    intent.putExtra("activity_id", id);
                                                                    intent.putExtra("max", max_num);// 活动的最大数量
                                                                    startActivity(intent);
                                                                }
                                                            } else {// 提交请求
                                                                if (maxTime > 0) {

                                                                    // 设置不可点击
                                                                    v.setEnabled(false);
                                                                    Button b = (Button) v;
                                                                    b.setText("" + maxTime);

                                                                } else {
                                                                    submit();
                                                                }
                                                            }
                                                        }


                                                    });
                                                    builder.setNegativeButton("取消", null);
                                                    builder.create().show();
                                                } else if (lists.get(index).toString().equals("M4S_RescueView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, SOSActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (lists.get(index).toString().equals("M4S_InsuranceView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, InsuranceActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (lists.get(index).toString().equals("M4S_PhotoView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, PhotoActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (lists.get(index).toString().equals("M4S_ProductView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, ProduceActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (lists.get(index).toString().equals("M4S_CarHomeView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, AddVideoActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (lists.get(index).toString().equals("M4S_UsedCarView")) {
                                                    Intent intent = new Intent(MyActivityDetailActivity.this, UsedCarActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }

                                            }
                                        });

                                    }

                                    // Same type switch as the bundle path; its result feeds the
                                    // join view and the confirm dialogs of the buttons just added.
                                    tvJoin.setVisibility(View.VISIBLE);
                                    switch (type) {
                                        case 1:
                                            apiName = "/activity/joinGetActivity";//领取
                                            buttonLabel = "领取";

                                            break;
                                        case 2:
                                            apiName = "/activity/joinPayActivity";//支付
                                            buttonLabel = "支付";

                                            break;
                                        case 3:
                                            apiName = "/activity/joinSignUpActivity";//报名
                                            if (isJoin) {
                                                buttonLabel = "取消报名";
                                            } else {
                                                buttonLabel = "报名";
                                            }
                                            break;
                                        case 6:
                                            buttonLabel = "支付";
                                            apiName = "/activity/joinPayActivity";//支付
                                            break;

                                    }

                                    // The weighted parameters are applied before the label check,
                                    // so the join view is resized even when it ends up hidden.
                                    tvJoin.setLayoutParams(layoutParams);
                                    if (buttonLabel != null) {
                                        tvJoin.setVisibility(View.VISIBLE);
                                        tvJoin.setText("我要" + buttonLabel);
                                    } else {
                                        tvJoin.setVisibility(View.GONE);
                                    }

                                } else {

                                    lineartLayout.setVisibility(View.VISIBLE);

                                    tvJoin = (TextView) findViewById(R.id.home_activity_detail_submit);
                                    tvJoin.setVisibility(View.VISIBLE);
                                    switch (type) {
                                        case 1:
                                            apiName = "/activity/joinGetActivity";//领取
                                            buttonLabel = "领取";

                                            tvJoin.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            apiName = "/activity/joinPayActivity";//支付
                                            buttonLabel = "支付";

                                            tvJoin.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            apiName = "/activity/joinSignUpActivity";//报名

                                            if (isJoin) {
                                                buttonLabel = "取消报名";
                                            } else {
                                                buttonLabel = "报名";
                                            }
                                            tvJoin.setVisibility(View.VISIBLE);
                                            break;
                                        case 6:
                                            apiName = "/activity/joinPayActivity";//支付
                                            buttonLabel = "支付";

                                            break;

                                    }

                                    if (buttonLabel != null) {
                                        tvJoin.setVisibility(View.VISIBLE);
                                        tvJoin.setText("我要" + buttonLabel);
                                    } else {
                                        tvJoin.setVisibility(View.GONE);
                                    }
                                }


                                // Same client behaviour as the bundle path: in-view navigation
                                // restores the content, and errors show the retry layout.
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        content_layout.setVisibility(View.VISIBLE);
                                        reset_layout.setVisibility(View.GONE);
                                        view.loadUrl(url);
                                        return true;
                                    }

                                    @Override
                                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                        super.onReceivedError(view, errorCode, description, failingUrl);
                                        content_layout.setVisibility(View.GONE);
                                        reset_layout.setVisibility(View.VISIBLE);

                                    }
                                });
                                // The page loads only after a successful reply, because shareUrl
                                // comes from it.
                                webView.loadUrl(shareUrl);

                            } else {
                                // A non-zero code shows the server's info message and closes the
                                // screen.
                                Const.showToast(MyActivityDetailActivity.this, response.getString("info"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logs every reply after parsing, whether or not the code was "0".
                        Log.e("HomeActivityDetailActivity", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error closes the screen.
                finish();
            }
        }), "getCode");
    }


    /**
     * Checks the expiry day, shows a progress dialog and posts activity_id, plus an action for
     * type 3, to apiName. The reply may start the countdown. It then either opens the order screen
     * for the payment types or reports success and, for sign-up, flips the joined state.
     */
    private void submit() {
        if (time != null && !time.trim().equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                Date d1 = sdf.parse(time);
                Date d2 = new Date();
                // Adding one day to the parsed midnight keeps the expiry day itself valid: with
                // vaild_time for day D, submitting is refused only once the clock passes the
                // midnight that starts day D+1. A parse failure falls through and submits anyway.
                if (new Date(d1.getTime() + 24 * 60 * 60 * 1000L).before(d2)) {
                    Const.showToast(MyActivityDetailActivity.this, "活动已过期");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Dismissed in both the success and the error listener, so every reply closes it.
        progress = ProgressDialog.show(MyActivityDetailActivity.this, null, "正在提交，请稍候...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", "20");
        map.put("token", app.sp.getString("token", null));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity_id", id);
            // Only sign-up sends an action: "0" cancels an existing sign-up, and "1" joins.
            if (type == 3) {
                if (isJoin) {
                    jsonObject.put("action", "0");
                } else {
                    jsonObject.put("action", "1");
                }

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        map.put("jsonText", jsonObject.toString());
        // apiName is concatenated as it stands, so the type switch must have set it before this
        // runs.
        RequestManager.addRequest(new CustomRequest(Request.Method.POST, "https://api.example:20008/server/B10001" + apiName, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {

                            // The countdown starts whenever data carries max_time, before and
                            // regardless of the code check, so a refused submit can still lock the
                            // buttons; max_time "30" gives 30 one-second ticks.
                            if (response.has("data")) {
                                JSONObject jb = response.getJSONObject("data");
                                if (jb.has("max_time")) {
                                    maxTime = Integer.parseInt(jb.getString("max_time").toString());
                                    // 启动倒计时线程
                                    new Thread(new MyThread()).start();
                                }
                            }


                            if (response.getString("code").equals("0")) {
                                // Payment types take goods_id, goods_price and max_count from the
                                // reply rather than the bundle, and use the title when goods_name
                                // is missing.
                                if (type == 2 || type == 6) {// 跳转到支付页面
                                    JSONObject jb = response.getJSONObject("data");
                                    Intent intent = new Intent(MyActivityDetailActivity.this, OrderActivity.class);
                                    intent.putExtra("id", jb.getString("goods_id"));
                                    if (jb.has("goods_name")) {
                                        intent.putExtra("name", jb.getString("goods_name"));
                                    } else {
                                        intent.putExtra("name", title);
                                    }
                                    intent.putExtra("price", jb.getString("goods_price"));// 活动商品的价格
                                    intent.putExtra("activity_id", id);
                                    intent.putExtra("max", jb.getString("max_count"));// 活动的最大数量
                                    startActivity(intent);
                                } else {
                                    Const.showToast(MyActivityDetailActivity.this, buttonLabel + "成功");
                                    // After a successful sign-up or cancel the state flips, so the
                                    // next submit sends the opposite action and the join view
                                    // shows the opposite label.
                                    if (type == 3) {
                                        isJoin = !isJoin;
                                        if (isJoin) {
                                            buttonLabel = "取消报名";
                                        } else {
                                            buttonLabel = "报名";
                                        }
                                        tvJoin.setText("我要" + buttonLabel);
                                    }
                                }
                            } else {
                                // On a non-zero code only the server's info is shown; isJoin and
                                // the label stay as they were.
                                Const.showToast(MyActivityDetailActivity.this, response.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only close the progress dialog; no message is shown.
                progress.dismiss();
                error.printStackTrace();
            }
        }), "getCode");
    }

    /**
     * Handles the fixed views routed to this listener: back, share, the join view and the retry
     * image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                // The parameters are appended with "&", so shareUrl is expected to carry a query
                // string already; a link ending in ?a=1 becomes ?a=1&comid=<COMID>&type=share.
                String url = shareUrl + "&comid=" + Const.COMID + "&type=share";
                Log.e("分享活动url:", url);
                Const.showShare(this, app, "0", url, imgUrl, title, id);
                break;
            case R.id.home_activity_detail_submit:
                // The join view confirms and calls submit directly, without the countdown and
                // max_num checks that the dynamic buttons apply.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("您确定要" + buttonLabel + "吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            case R.id.reset_img:
                // Retry repeats whichever load the screen started with: the detail request for
                // push launches, or a page reload otherwise.
                if (CommonUtils.isNetWorkConnected(app)) {


                    if (getIntent().getBooleanExtra("push", false)) {
                        id = getIntent().getStringExtra("info_id");
                        getDetail();

                    } else {
                        webView.loadUrl(shareUrl);
                    }
                } else {
                    Toast.makeText(app, "无网络，请检查!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Only defers to the superclass; no state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }


    /**
     * Replaces the stored intent so later getIntent calls, such as a retry from the reset image,
     * read the new extras; this call reloads nothing itself.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);


    }


    // 自定义线程类
    public class MyThread implements Runnable {


        /**
         * Runs on a worker thread: it sleeps one second, then posts message 1 so the handler
         * decrements maxTime on the main thread; it stops when maxTime is no longer positive or
         * the activity is finishing.
         */
        @Override
        public void run() {
            while (maxTime > 0 && !isFinishing()) {
                try {
                    // 把消息发送到主线程，更新UI
                    Thread.sleep(1000);

                    // A fresh Message on each tick; what 1 is the only code the handler acts on.
                    Message msg = new Message();
                    msg.what = 1;

                    handler.sendMessage(msg);

                } catch (Exception e) {
                }


            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its updates to tvJoin run there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The only place maxTime decreases: with maxTime 3 the join view shows 2, then
                    // 1 seconds left, and on the third tick it returns to "我要" plus buttonLabel.
                    maxTime = maxTime - 1;
                    if (maxTime > 0) {
                        tvJoin.setClickable(false);
                        tvJoin.setText(maxTime + "秒后可重新点击");


                        Spannable spannable = new SpannableString(tvJoin.getText().toString());
                        // Colours the first two characters white, which covers a two-digit count;
                        // with 9 seconds left it spans the digit and the character after it.
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvJoin.setText(spannable);


                    } else {
                        // Clickability comes back only here, once the count reaches zero.
                        tvJoin.setClickable(true);//设置可以点击
                        tvJoin.setText("我要" + buttonLabel);

                    }
                    break;
            }

            // Passes the message on to the base Handler after the countdown update.
            super.handleMessage(msg);
        }
    };

}
