/*
 * Shows one MyActivity record as a pager page, with a network banner image and the record's title,
 * and a tap on the page opens MyActivityDetailActivity with the record's fields. The record comes
 * from the one-argument constructor on first creation. onSaveInstanceState writes it to the saved
 * state, so a fragment rebuilt through the no-argument constructor gets it back in onCreate before
 * onCreateView reads it.
 */
package hk.m4s.pro.carman.channel.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.MyActivity;
import hk.m4s.pro.carman.channel.activity.MyActivityDetailActivity;
import hk.m4s.pro.carman.volley.CustomNetworkImageView;
import hk.m4s.pro.carman.volley.RequestManager;

@SuppressLint("ValidFragment")
public final class HomeTopFragment extends Fragment{
	private MyActivity item;
	
	private ImageLoader imageLoader;
	
	@SuppressLint("ValidFragment")
	public HomeTopFragment(MyActivity item){
		imageLoader = RequestManager.getImageLoader();
		this.item = item;
	}
	
	public HomeTopFragment(){
		imageLoader = RequestManager.getImageLoader();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the record saved under "item". On a first creation the bundle is null and
			// the constructor's value stays.
			item = (MyActivity) savedInstanceState.getSerializable("item");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home_top, container, false);
		
		CustomNetworkImageView ivImg = (CustomNetworkImageView)view.findViewById(R.id.home_top_img);
		// The image is requested only for a non-blank URL, so a blank or whitespace-only URL
		// leaves the layout's own image. The same drawable serves as the local placeholder, the
		// loading image and the error image.
		if(item.imgUrl != null && !item.imgUrl.trim().equals("")){
			ivImg.setLocalImageRes(R.drawable.activity_default);
			ivImg.setDefaultImageResId(R.drawable.activity_default);
			ivImg.setErrorImageResId(R.drawable.activity_default);
			ivImg.setImageUrl(item.imgUrl, imageLoader);
		}
		
		TextView tvTitle = (TextView)view.findViewById(R.id.home_top_title);
		tvTitle.setText(item.title);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyActivityDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen gets every field inside the nested bundle put under "keys",
				// not as top-level extras. "buttons" is added only when it is non-null.
				bundle.putString("id", item.id);
				bundle.putString("name", item.title);
				bundle.putString("type", item.type);
				bundle.putBoolean("join", item.isJoin);
				bundle.putString("time", item.time);
				bundle.putString("url", item.url);
				bundle.putString("img_url", item.imgUrl);
				bundle.putString("max_num", item.max_mun);
				bundle.putString("goods_id", item.goods_id);
				bundle.putString("price", item.temporary_price);
				
				if(item.buttons != null)
					bundle.putString("buttons", item.buttons);
				intent.putExtra("keys", bundle);
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("item", item);
	}

}
