/*
 * Binds each MyActivity in a caller-owned list to a row with an image, title, time and
 * participation count. Tapping a row opens MyActivityDetailActivity with the item's fields. The
 * list is held by reference, so callers change it and then call notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept as the view tag.
 */
package hk.m4s.pro.carman.channel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;

public class MyActivityAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    /**
     * The same list instance the caller passed in, not a copy.
     */
    private ArrayList<MyActivity> items;
    private Context context;

    public MyActivityAdapter(Context context, ArrayList<MyActivity> items) {
        super();
        this.context = context;
        this.items = items;
        // Shared image loader from RequestManager, used for every row image.
        imageLoader = RequestManager.getImageLoader();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        NetworkImageView ivImg;
        TextView tvName;
        TextView tvTime;
        TextView tvCountText;
        TextView tvCount;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only for newly inflated rows; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_home_activity, null);
            ViewHolder holder = new ViewHolder();
            holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.home_activity_img);
            holder.tvName = (TextView) convertView.findViewById(R.id.home_activity_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.home_activity_time);
            holder.tvCountText = (TextView) convertView.findViewById(R.id.home_activity_count_text);
            holder.tvCount = (TextView) convertView.findViewById(R.id.home_activity_count);
            convertView.setTag(holder);
        }

        // A position past the list end returns the row without rebinding it.
        if (position < items.size()) {
            final MyActivity item = items.get(position);

            NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
            // A blank or missing URL clears the image; otherwise the default image shows while
            // loading and on failure.
            if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
                ivImg.setDefaultImageResId(R.drawable.activity_default);
                ivImg.setErrorImageResId(R.drawable.activity_default);
                ivImg.setImageUrl(item.imgUrl, imageLoader);
            } else {
                ivImg.setImageUrl(null, imageLoader);
            }

            TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
            tvName.setText(item.title);
            TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
            tvTime.setText(item.time);
            TextView tvCountText = ((ViewHolder) convertView.getTag()).tvCountText;
            // Types 1, 2, 3, 4 and 6 get fixed labels, with 2 and 6 sharing one; any other type
            // leaves the label text the row already had.
            if (item.type.equals("1")) {
                tvCountText.setText("领取人数：");
            } else if (item.type.equals("2")) {
                tvCountText.setText("支付人数：");
            } else if (item.type.equals("3")) {
                tvCountText.setText("报名人数：");
            } else if (item.type.equals("4")) {
                tvCountText.setText("点击人数：");
            } else if (item.type.equals("6")) {
                tvCountText.setText("支付人数：");
            }
            TextView tvCount = ((ViewHolder) convertView.getTag()).tvCount;
            tvCount.setText(item.count);

            // A new listener is set on each bind, so a recycled row opens the item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(context, MyActivityDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.id);
                    bundle.putString("name", item.title);
                    bundle.putString("type", item.type);
                    bundle.putBoolean("join", item.isJoin);
                    bundle.putString("time", item.time);
                    bundle.putString("url", item.url);
                    // Keys differ from field names: max_mun goes under max_num and temporary_price
                    // under price.
                    bundle.putString("max_num", item.max_mun);
                    bundle.putString("goods_id", item.goods_id);
                    bundle.putString("img_url", item.imgUrl);
                    bundle.putString("price", item.temporary_price);
                    // buttons is added only when present, so otherwise the detail screen finds no
                    // such key.
                    if (item.buttons != null) {
                        bundle.putString("buttons", item.buttons);
                    }
                    // All fields travel as one Bundle under the extra "keys".
                    intent.putExtra("keys", bundle);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

}
