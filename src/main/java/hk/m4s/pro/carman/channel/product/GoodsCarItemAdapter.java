/*
 * Backs the shopping-cart list: each row shows one GoodsBeen with its name, unit price, count,
 * line total, check mark and image, and the row's buttons toggle selection, delete the item, or
 * raise or lower its count. Each row action changes the shared list, writes count changes and
 * deletions to the local DBManager store, recomputes the checked total into the external textview
 * and redraws through notifyDataSetChanged. Count changes and deletions then call getEdit, which
 * posts the whole list as id/count pairs to the cart-edit endpoint and recomputes the total again
 * when the reply's code is "0". counts and checkNum track list size and checked rows so the
 * external select-all icon shows checked only when the two are equal.
 */
package hk.m4s.pro.carman.channel.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.db.DBManager;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCarItemAdapter extends BaseAdapter {
	 private LayoutInflater flater;  
	 public List<GoodsBeen> list;  
	 private GoodsCarActivity context;
	 Bitmap bi = null;
	 String flags;
	 ListView listView;
	 private TextView textview;
	 private ImageView selectCheck;
	 private int clickTemp = -1;
	 private ImageLoader imageLoader;
	 /**
	  * counts mirrors list.size() and checkNum the number of rows whose isCheck is "1"; both start
	  * at the list size, so the select-all icon starts as if every row were checked, and only the
	  * handlers below keep them in step.
	  */
	 int counts,checkNum;
	 MyApplication app;
		
	 /**
	  * textview receives the formatted total of checked rows and selectCheck is the select-all
	  * icon; the list is kept by reference, so removals made here also change the caller's list.
	  */
	 public GoodsCarItemAdapter(GoodsCarActivity context, List<GoodsBeen> list,
				TextView textview, ImageView selectCheck, MyApplication app) {
			super();
			this.context = context;
			this.list = list;
			counts = list.size();
			checkNum = counts;
			this.textview = textview;
			this.selectCheck = selectCheck;
			this.app = app;
			this.imageLoader = RequestManager.getImageLoader();
			flater = LayoutInflater.from(context);  
	    }
	 
	  public void setSeclection(int position) { 
	        clickTemp = position; 
	    } 
	   
	    @Override
	    public int getCount() { 
	        return list.size(); 
	    } 
	   
	    @Override
	    public Object getItem(int position) { 
	        return list.get(position); 
	    } 
	   
	    @Override
	    public long getItemId(int position) { 
	        return position; 
	    } 
	   
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) { 
	        ViewHolder holder = null; 
	        if (convertView == null) { 
	            holder = new ViewHolder(); 

	            convertView = flater.inflate( R.layout.list_item_buy_goods, null); 
	            holder.goods_name = (TextView)convertView.findViewById(R.id.goods_name);
	            holder.close = (ImageView)convertView.findViewById(R.id.closed);
	            holder.grid_image = (NetworkImageView)convertView.findViewById(R.id.goods_logo);
	            holder.add_price = (ImageView)convertView.findViewById(R.id.home_order_add);
	            
	            holder.sale_price = (ImageView)convertView.findViewById(R.id.home_order_reduce);
	            holder.checked = (ImageView)convertView.findViewById(R.id.slect_checked);
	            
	            holder.home_order_count = (TextView)convertView.findViewById(R.id.home_order_count);
	            holder.moneys = (TextView)convertView.findViewById(R.id.home_order_price);
	            holder.total_money = (TextView)convertView.findViewById(R.id.home_order_total);
	            

	            convertView.setTag(holder); 
	        } else { 
	            holder = (ViewHolder) convertView.getTag(); 
	        } 
	        
	        // Tags are rewritten on every bind, recycled rows included, so each listener reads the
	        // row position from the clicked view rather than from a position that belonged to an
	        // earlier bind.
	        holder.close.setTag(position);
	        holder.grid_image.setTag(position);
	        holder.checked.setTag(position);
	        holder.add_price.setTag(position);
	        holder.sale_price.setTag(position);
	        
	        
	        if (list != null) {
	        	
	        GoodsBeen been = list.get(position);
	        holder.goods_name.setText(been.getGoods_name());
	        holder.home_order_count.setText(been.getGoods_count());
	        holder.moneys.setText(been.getMoneys());
	        if (!been.getMoneys().equals("")) {
	        	// The line total is count times unit price, for example count "3" and price "12.5"
	        	// give 37.5; goods_count must hold an integer string or parseInt throws.
	        	Double numbers = Integer.parseInt(been.getGoods_count())*Double.parseDouble(been.getMoneys());
	        	holder.total_money.setText(String.valueOf(roundDouble(numbers, 2)));
			}
	        // isCheck must not be null; only "1" draws the checked mark, any other value draws the
	        // empty box.
	        if (list.get(position).getIsCheck().equals("1")) {
				holder.checked.setBackgroundResource(R.drawable.checked);
			}else {
				holder.checked.setBackgroundResource(R.drawable.check);
			}
	        
	        if(been.getUrl()!=null&&!been.getUrl().equals("")){
	        	holder.grid_image.setDefaultImageResId(R.drawable.activity_default);
	        	holder.grid_image.setErrorImageResId(R.drawable.activity_default);
	        	holder.grid_image.setImageUrl(been.getUrl(), imageLoader);
	        }
	        	
	        }
	        // Opening the product page with visiable "1" makes GoodsEventCarActivity hide its cart
	        // button, bottom buttons and badge, since the item is already in the cart.
	        holder.grid_image.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int ps = (Integer) v.getTag();
					Intent goodsIntent = new Intent(context,GoodsEventCarActivity.class);
					goodsIntent.putExtra("visiable", "1");
					goodsIntent.putExtra("shop_id", list.get(ps).getGoods_id());
					goodsIntent.putExtra("title", list.get(ps).getGoods_name());
					goodsIntent.putExtra("image", list.get(ps).getUrl());

					if(list.get(ps).getWeb_url()!=null){
						goodsIntent.putExtra("url", list.get(ps).getWeb_url());
					}
					context.startActivity(goodsIntent);
				}
	        	
	        });
	        
	        holder.checked.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int ps = (Integer) v.getTag();
					// Toggling keeps checkNum in step with the flag, for example unchecking one of
					// 3 checked rows out of 3 leaves checkNum 2 and turns the select-all icon off.
					if (list.get(ps).getIsCheck().equals("1")) {
						list.get(ps).setIsCheck("0");
						checkNum -= 1;
					}else {
						checkNum += 1;
						list.get(ps).setIsCheck("1");
					}
					if (checkNum==counts) {
						selectCheck.setBackgroundResource(R.drawable.checked);
					}else {
						selectCheck.setBackgroundResource(R.drawable.check);
					}
					GoodsBeen been = list.get(ps);
					// The total is only recomputed when the clicked row has a price, but showTotal
					// then sums every checked row, not just this one.
					if (been.getMoneys()!=null&&!been.getMoneys().equals("")) {
						if(textview.getText().toString()!=null) {
							showTotal();
						}
					}
					notifyDataSetChanged();
				}
	        	
	        });
	        
	        holder.close.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int ps = (Integer) v.getTag();
					GoodsBeen been = list.get(ps);
					// The row is removed from the local store first and then from the list; counts
					// is refreshed from the new size and checkNum drops only if the removed row
					// was checked, keeping the select-all comparison valid.
					DBManager db = DBManager.getDBManager(context);
					db.deleteBrandById(been.getGoods_id());
					list.remove(list.get(ps));
					counts = list.size();
					if (been.getIsCheck().equals("1")) {
						checkNum -= 1;
					}
					// The activity's tops and car_shop views are hidden once the cart becomes
					// empty and shown otherwise.
					if (list.size()>0) {
						context.tops.setVisibility(View.VISIBLE);
						context.car_shop.setVisibility(View.VISIBLE);
					}else {
						context.tops.setVisibility(View.GONE);
						context.car_shop.setVisibility(View.GONE);
					}
				
					showTotal();
					notifyDataSetChanged();
					// getEdit runs after the removal so the server receives the remaining items
					// only.
					getEdit();
				}
	        	
	        });
	        
	        holder.add_price.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int ps = (Integer) v.getTag();
					// The count field is looked up through the button's grandparent, so the plus
					// button and home_order_count must stay in that layout nesting.
					TextView num = (TextView) ((View)v.getParent()
							.getParent()).findViewById(R.id.home_order_count);
					// An empty or missing max count falls back to 99; with maxCount "5" and a
					// shown count of 5 the click changes nothing.
					int maxCount = 0;
					if (list.get(ps).getMaxCount()!=null&&!list.get(ps).getMaxCount().equals("")) {
						maxCount = Integer.parseInt(list.get(ps).getMaxCount());
					}else {
						maxCount = 99;
					}
						if (Integer.parseInt(num.getText().toString()) < maxCount) {
							num.setText((Integer.parseInt(num.getText().toString()) + 1)+ "");
							DBManager db = DBManager.getDBManager(app);
							// The new count is written to the local store and the bean before the
							// total and the server update are computed from them.
							db.upDateNumbers(list.get(ps).getGoods_id(), num.getText().toString());
							list.get(ps).setGoods_count(num.getText().toString());

							GoodsBeen been = list.get(ps);
							if(textview.getText().toString()!=null) {
								showTotal();
							}
							notifyDataSetChanged();
							getEdit();
						}
					}
	        	
	        });
	        
	        holder.sale_price.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int ps = (Integer) v.getTag();
					TextView num = (TextView) ((View)v.getParent()
							.getParent()).findViewById(R.id.home_order_count);
						// Counts never go below 1: at 1 the minus click does nothing, and an item
						// can only leave the cart through the close button.
						if (Integer.parseInt(num.getText().toString()) >1 ) {
							num.setText((Integer.parseInt(num.getText().toString()) -1)+ "");
							DBManager db = DBManager.getDBManager(app);
							db.upDateNumbers(list.get(ps).getGoods_id(), num.getText().toString());
							list.get(ps).setGoods_count(num.getText().toString());

							GoodsBeen been = list.get(ps);
							if(textview.getText().toString()!=null) {
								showTotal();
							}
							notifyDataSetChanged();
							getEdit();
						}
					}
	        	
	        });
	        return convertView; 
	    } 

	    /** 合计选中商品的金额 */
	    private void showTotal() {
	    	// Example: checked rows 2 × 10.0 and 1 × 4.5 give 24.5; unchecked rows and rows with
	    	// an empty price are skipped, and the sum is rounded to two places.
	    	Double price = 0.00;
	    	for (GoodsBeen goods : list) {
	    		if(goods.getIsCheck().equals("1") && !goods.getMoneys().equals("")) {
	    			price = price+ Integer.parseInt(goods.getGoods_count())*Double.parseDouble(goods.getMoneys());
	    		}
	    	}
	    	textview.setText(String.valueOf(roundDouble(price, 2)));
	    }

	    /**
	     * Sends the full current list, checked or not, as the cart contents; the reply only
	     * updates the shown total or shows the server's info text.
	     */
	    public void getEdit(){
	    	String url = "https://interface.example:20008/server/B10001/shop/cartEdit";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					 new Response.Listener<String>() {  
			            @Override  
			            public void onResponse(String response) {  
			               try {
								// getJSONObject throws JSONException when data is missing or not
								// an object, so in that case the code check below is skipped and
								// the exception is only printed.
								JSONObject jo = new JSONObject(response);
								jo.getJSONObject("data");
								// code must equal the string "0" to count as success; any other
								// value shows the reply's info as a toast.
								if(jo.get("code").equals("0")){

									float count = 0;
									if(list.size()>0){
										for (GoodsBeen goods : list) {
											if(goods.getIsCheck().equals("1") && goods.getMoneys()!=null && !goods.getMoneys().equals("")){
												// Repeats the showTotal sum with float arithmetic,
												// so the shown total reflects the list after the
												// server accepted it.
												count += Integer.parseInt(goods.getGoods_count())* Float.parseFloat(goods.getMoneys());
											}
										}
									}

					                textview.setText(String.valueOf(roundDouble(count, 2)));
					                notifyDataSetChanged();
					                	
								}else{
									Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
			            }  
			        },  
			        new Response.ErrorListener() {  
			            @Override  
			            public void onErrorResponse(VolleyError error) {  
			            	Const.showToast(app, "网络异常，请稍后再试");
			            }  
			        }) {  
			            @Override  
			            protected Map<String, String> getParams() {  
			                Map<String, String> params = new HashMap<String, String>();  
			                try {
								JSONObject jsondata = new JSONObject();
								params.put("token", app.sp.getString("token", null));
							
									JSONArray arrs = new JSONArray();
									for (GoodsBeen goods : list) {
										JSONArray arr = new JSONArray();
										arr.put(0, goods.getGoods_id());
										arr.put(1, goods.getGoods_count());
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
			        // Timeout and retry values come from Const and are shared with the other
			        // cart-edit request.
			        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));	     
					MyVolley.getRequestQueue().add(postRequest);
			}
	    /**
	     * Rounds half up by scaling, flooring and scaling back: with precision 2, 37.456 becomes
	     * floor(3745.6 + 0.5) = 3746 and then 37.46.
	     */
	    public static Double roundDouble(double val, int precision) {  
	        Double ret = null;  
	        try {  
	            double factor = Math.pow(10, precision);  
	            ret = Math.floor(val * factor + 0.5) / factor;  
	        } catch (Exception e) {   
	            e.printStackTrace();  
	        }  
	        return ret;  
	    }  
	    
	    /**
	     * Caches one row's child views so getView avoids repeated findViewById calls on recycled
	     * rows.
	     */
	    static class ViewHolder {
	        public TextView goods_name,home_order_count,moneys,total_money;
	        public NetworkImageView grid_image;
	        public ImageView close,add_price,sale_price,checked;
	    }
}
