/*
 * Fills a list with first-level car entries: each row shows a letter header only where it changes
 * from the row above, a logo read from the app's assets and scaled to a square sized by screen
 * density, and a name. Tapping a row clears earlier selection results and stores the entry's name,
 * logo and sub-list in static fields of the three selection activities. It then opens
 * UserCarType2Activity and forwards the "selectCarType" extra it received. Those static fields are
 * how the next screens learn what was chosen.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserCarType1Adapter extends BaseAdapter {
	private UserCarType1Activity context;
	private ArrayList<UserCarType1> items;

	public UserCarType1Adapter(UserCarType1Activity context, ArrayList<UserCarType1> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered. The holder caches the three child views
		// in the tag, so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_type1, null);
			ViewHolder holder = new ViewHolder();
			holder.tvAbc = (TextView)convertView.findViewById(R.id.user_car_type1_abc);
			holder.ivLogo = (ImageView)convertView.findViewById(R.id.user_car_type1_icon);
			holder.tvName = (TextView)convertView.findViewById(R.id.user_car_type1_name);
			convertView.setTag(holder);
		}
		// A position past the list end gets back the bare row, with no data bound and no click
		// handler set.
		if(position < items.size()){
			final UserCarType1 item = items.get(position);
			TextView tvAbc = ((ViewHolder)convertView.getTag()).tvAbc;
			// Headers mark each run of equal abc values. For abc values A, A, B the header shows
			// at positions 0 and 2 and is hidden at 1. Equal values that are not adjacent each get
			// their own header. The else branch has to hide the header, because a recycled row may
			// still be VISIBLE.
			if(position == 0 || !items.get(position - 1).abc.equals(item.abc)) {
				tvAbc.setText(item.abc);
				tvAbc.setVisibility(View.VISIBLE);
			} else
				tvAbc.setVisibility(View.GONE);
			ImageView ivLogo = ((ViewHolder)convertView.getTag()).ivLogo;
			// If the asset cannot be opened, is stays null and the row keeps whatever image the
			// recycled view already showed.
			InputStream is = null;
			try {
				is = context.getAssets().open("car_icons/" + item.logo);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(is != null) {
				// The side is in pixels: CAR_ICON_LENGTH times density, rounded. For example, a
				// length of 40 at density 1.5 gives 60.
				int len = Math.round(Const.CAR_ICON_LENGTH * context.app.density);
				Bitmap logo = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), len, len, false);
				ivLogo.setImageBitmap(logo);
			}
			TextView tvName = ((ViewHolder)convertView.getTag()).tvName;
			tvName.setText(item.name);
			// The listener is replaced on every bind, so it captures this row's final item rather
			// than one from an earlier use of the view.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the confirmed results of the later screens so a previous choice does
					// not survive a new first-level pick. The Tmp fields seed the name that later
					// screens extend with "/".
					UserCarType3Activity.carTypeName = "";
					UserCarType2Activity.carName = "";
					UserCarType2Activity.carTypeTmp = item.name;
					UserCarType3Activity.carTypeNameTmp = item.name;
					UserCarType3Activity.logo = item.logo;
					// The chosen entry's second-level list is handed to the next screen through a
					// static field, not through the Intent.
					UserCarType1Activity.carType2s = item.cb;
					Intent intent = new Intent(context, UserCarType2Activity.class);
					// UserCarType2Adapter reads this extra to decide whether the choice ends at
					// the second level.
					intent.putExtra("selectCarType",context.getIntent().getStringExtra("selectCarType"));
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder{
		TextView tvAbc;
		ImageView ivLogo;
		TextView tvName;
	}

}
