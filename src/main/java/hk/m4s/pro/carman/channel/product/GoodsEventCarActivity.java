/*
 * Shows one product's web page and offers cart actions around it, driven by the launching Intent:
 * "url" is loaded and shared, "title" and "image" feed sharing, "shop_id" and "price" feed buying,
 * and "visiable" equal to "1" hides the cart button, bottom buttons and badge. onResume sets the
 * add-to-cart button from the local DBManager count for this product, car_shop adds the Intent's
 * ShopBeen to the local cart, and car_buy goes straight to OrderActivity. shop_btn posts the whole
 * local cart to the cart-edit endpoint and then opens GoodsCarActivity.
 */
package hk.m4s.pro.carman.channel.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.ProgressWebView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.OrderActivity;
import hk.m4s.pro.carman.db.DBManager;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEventCarActivity extends Activity implements
		View.OnClickListener {

	private ProgressWebView webView;
	private ImageButton back_btn;
	private MyApplication app;
	private ImageView shop_btn,share;
	private Button go_shop_car,car_buy;
	String shop_id,share_url ="",title = "",imageurl ="";
	Context context;
	private TextView msg_number;
	private LinearLayout button_layout;
	private ProgressDialog progress;
	private String price = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the shared instance has not
		// been set yet.
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_shop_goods);
		shop_btn = (ImageView) this.findViewById(R.id.shop_btn);
		share = (ImageView) this.findViewById(R.id.share);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		go_shop_car = (Button) this.findViewById(R.id.car_shop);
		car_buy = (Button) this.findViewById(R.id.car_buy);
		webView = (ProgressWebView) this.findViewById(R.id.webview);
		msg_number = (TextView) this.findViewById(R.id.msg_number);
		shop_id = getIntent().getStringExtra("shop_id");
		price = getIntent().getStringExtra("price");
		back_btn.setOnClickListener(this);
		car_buy.setOnClickListener(this);
		button_layout = (LinearLayout)this.findViewById(R.id.button_layout);
		String vi = getIntent().getStringExtra("visiable");
		context = this;
		// Only a null visiable shows the cart controls and badge; a non-null value other than "1"
		// changes no visibility, so the layout's defaults stay.
		if(vi!=null){
			if(vi.equals("1")){
				shop_btn.setVisibility(View.GONE);
				button_layout.setVisibility(View.GONE);
				msg_number.setVisibility(View.GONE);
			}
		}else{
			msg_number.setVisibility(View.VISIBLE);
			shop_btn.setVisibility(View.VISIBLE);
			button_layout.setVisibility(View.VISIBLE);
			DBManager db = DBManager.getDBManager(app);
			List<ShopBeen> shopList = db.findBrandAll();
			// The badge shows the number of distinct entries in the local cart and is hidden when
			// it is empty.
			if (shopList.size() > 0) {
				msg_number.setVisibility(View.VISIBLE);
				msg_number.setText(String.valueOf(shopList.size()));
			} else {
				msg_number.setVisibility(View.GONE);
			}
		}
		shop_btn.setOnClickListener(this);
		go_shop_car.setOnClickListener(this);
		share.setOnClickListener(this);
		Intent intent = this.getIntent();
		webView.getSettings().setJavaScriptEnabled(true);
		 // Every link is loaded inside this WebView instead of being handed to another app;
		 // returning true marks the URL as handled.
		 webView.setWebViewClient(new WebViewClient(){
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                 view.loadUrl(url);
                 return true;  
             }  
         });
		share_url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		imageurl = intent.getStringExtra("image");
		// The page shown is the same url later passed to sharing.
		webView.loadUrl(share_url);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the button reflects items added elsewhere;
		// the ShopBeen's id is used when present, otherwise shop_id.
		ShopBeen been = (ShopBeen) getIntent().getSerializableExtra("been");
		DBManager db = DBManager.getDBManager(app);
		int count = 0;
		if(been!=null){
			count = db.getBrandCountById(been.getShop_id());
		}else{
			count = db.getBrandCountById(shop_id);
		}
		if (count>0) {
				go_shop_car.setBackgroundResource(R.drawable.btnbg_disable);
				go_shop_car.setText(R.string.added_car);
		}else{
			go_shop_car.setBackgroundResource(R.drawable.selector_btnbg_orange);
			go_shop_car.setText(R.string.goods_car);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			Const.showShare(context, app,"3",share_url,imageurl,title,shop_id);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.shop_btn:
			getEdit();
			break;
		case R.id.car_shop:
			
			    // Requires the "been" extra: without it getShop_id is called on null and throws.
			    ShopBeen been = (ShopBeen) getIntent().getSerializableExtra("been");
			    DBManager db = DBManager.getDBManager(app);
				int count = db.getBrandCountById(been.getShop_id());
				if (count > 0) {
					Toast.makeText(app, R.string.added_car, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The button is switched to its added state before the item is stored, and the
					// badge is then refreshed from the store.
					go_shop_car
							.setBackgroundResource(R.drawable.btnbg_disable);
					go_shop_car.setText(R.string.added_car);
					db.addBrand(been);
					List<ShopBeen> shopList = db.findBrandAll();
					if (shopList.size() > 0) {
						msg_number.setVisibility(View.VISIBLE);
						msg_number.setText(String.valueOf(shopList.size()));
					} else {
						msg_number.setVisibility(View.GONE);
					}
				}

			break;
		case R.id.car_buy:
			// Buying passes a fixed max of "99" and finishes this page, so going back from the
			// order skips it.
			Intent intent1 = new Intent(this, OrderActivity.class);
			intent1.putExtra("id", shop_id);
			intent1.putExtra("goods_source", "1");
			intent1.putExtra("name", title);
			intent1.putExtra("price", price);
			intent1.putExtra("max", "99");
			startActivity(intent1);
			this.finish();
			break;
		default:
			break;
		}
	}
	public void getEdit(){
		// The dialog is shown before the request and dismissed in both the reply and error
		// listeners.
		progress = ProgressDialog.show(this, null,
		getString(R.string.prodiss_text));
		String url = "https://interface.example:20008/server/B10001/shop/cartEdit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				 new Response.Listener<String>() {  
		            @Override  
		            public void onResponse(String response) {  
		            	if(progress!=null){
							progress.dismiss();
						}
		            	System.out.println(response);
		            	
		               try {
							JSONObject jo = new JSONObject(response);
							jo.getJSONObject("data");
							// A failing code only shows the info toast; the cart page opens
							// regardless of the code or a parse failure.
							if(!jo.get("code").equals("0")){
								Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
		               Intent in = new Intent(GoodsEventCarActivity.this, GoodsCarActivity.class);
		               startActivity(in);
		               GoodsEventCarActivity.this.finish();
		            }  
		        },  
		        new Response.ErrorListener() {  
		            @Override  
		            public void onErrorResponse(VolleyError error) {  
		            	progress.dismiss();
		            	Const.showToast(app, "网络异常，请稍后再试");
		            }  
		        }) {  
		            @Override  
		            protected Map<String, String> getParams() {  
		                Map<String, String> params = new HashMap<String, String>();  
		                try {
							JSONObject jsondata = new JSONObject();
							params.put("token", app.sp.getString("token", null));
							DBManager db = DBManager.getDBManager(app);
							List<ShopBeen> shopList = db.findBrandAll();
								JSONArray arrs = new JSONArray();
								for (ShopBeen goods : shopList) {
									JSONArray arr = new JSONArray();
									arr.put(0, goods.getShop_id());
									arr.put(1, goods.getNumber());
									arrs.put(arr);
								}
								jsondata.put("cart_info", arrs.toString());
							
							params.put("device_type","20");
			                params.put("jsonText", jsondata.toString());
							return params;
						} catch (Exception e) {
						
							e.printStackTrace();
						}
		                return params;  
		            }  
		      
		        }; 
		        // Uses the same timeout and retry values from Const as the adapter's cart-edit
		        // request.
		        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));	     
				MyVolley.getRequestQueue().add(postRequest);
	}
	
}
