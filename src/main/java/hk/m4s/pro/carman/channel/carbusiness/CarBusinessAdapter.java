/*
 * Binds cars to rows of an accordion-style ListView. Each row shows the car type. A bound car
 * ("1") shows its user's name and hides the arrow and grid, while an unbound car shows an arrow
 * and a grid of its child CarBean entries through UserSelectAdapter. Clicking a row collapses the
 * grids of the other visible rows, toggles the clicked row's grid and tracks the open row in tags.
 * Clicking a bound car instead passes each bound user's im_id, username and tel to the owning
 * fragment's intents method. Rows are recycled through a ViewHolder.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.view.util.InnerGridView;

import hk.m4s.pro.carman.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人车关系
 */
public class CarBusinessAdapter extends BaseAdapter {

    public List<CarBean> list;
    public List<CarBean> userlist;
    private UserSelectAdapter usa;
    public ChannelSelectUserFragent context;
    public LayoutInflater inflater;
    private ListView mListView;
    /**
     * Holds the position of the row whose grid is open, or -1 when none is. The click handler
     * compares it with the clicked position to decide whether to collapse the other rows.
     */
    public int tags = -1;
    GridView views;

    public CarBusinessAdapter(ChannelSelectUserFragent context, List<CarBean> list, List<CarBean> userlist, ListView mListView) {
        this.context = context;
        this.list = list;
        this.userlist = userlist;
        this.mListView = mListView;
        // The inflater comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built.
        this.inflater = LayoutInflater.from(context.getActivity());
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
        // Row ids are simply positions.
        return position;
    }

    /**
     * Caches a row's child views on the convertView tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder {
        public ImageView nextImage;
        public ImageView red_show;
        public TextView custom_user_name;
        public TextView custom_user;
        public InnerGridView llayoutCustom;
        public LinearLayout llayout_detail;
        public LinearLayout click_select;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_carbusiness, null);
            holder.nextImage = (ImageView) convertView.findViewById(R.id.car_slecet);
            holder.red_show = (ImageView) convertView.findViewById(R.id.red_show);
            holder.click_select = (LinearLayout) convertView.findViewById(R.id.click_select);
            holder.custom_user = (TextView) convertView.findViewById(R.id.car_cusom);
            holder.custom_user_name = (TextView) convertView.findViewById(R.id.car_cusom_name);
            holder.llayoutCustom = (InnerGridView) convertView.findViewById(R.id.llayoutCustom);
            holder.llayout_detail = (LinearLayout) convertView
                    .findViewById(R.id.llayout_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still hold views added to llayout_detail for an earlier position, so
        // these are cleared before binding.
        holder.llayout_detail.removeAllViews();
        holder.click_select.setTag(position);
        System.out.println("------------" + tags + "----" + position);
        if (list != null || list.size() > 0) {
            CarBean car = list.get(position);
            holder.custom_user.setText(car.getCar_type_name());
            // isBind must be non-null here because equals is called on it.
            if (car.getIsBind().equals("1")) {
                if (car.getJson() != null) {
                    // Each entry overwrites the name, so the label ends up showing the last
                    // entry's username.
                    for (int j = 0; j < car.getJson().length(); j++) {
                        try {
                            JSONObject job = car.getJson().getJSONObject(j);
                            holder.custom_user_name.setText(job.getString("username"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    holder.llayoutCustom.setVisibility(View.GONE);
                    holder.nextImage.setVisibility(View.GONE);
                    holder.red_show.setVisibility(View.GONE);
                    holder.custom_user_name.setVisibility(View.VISIBLE);
                }
            } else {
                holder.nextImage.setVisibility(View.VISIBLE);
                holder.red_show.setVisibility(View.GONE);
                holder.custom_user_name.setVisibility(View.GONE);
            }
            if (car.getList() != null || car.getList().size() > 0) {
                List<CarBean> mList = car.getList();
                // A new UserSelectAdapter is attached on every bind, for bound and unbound cars
                // alike.
                holder.llayoutCustom.setAdapter(new UserSelectAdapter(context, mList));
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LinearLayout llayout_detail = (LinearLayout) v.findViewById(R.id.llayout_detail);
                    InnerGridView llayoutCustom = (InnerGridView) v.findViewById(R.id.llayoutCustom);
                    ImageView imgIndicatorRight = (ImageView) v.findViewById(R.id.car_slecet);
                    // Collapse the detail views of the other visible rows
                    for (int i = 0; i < mListView.getCount(); i++) {
                        // getChildAt returns null for indexes beyond the children currently laid
                        // out, so those are skipped.
                        if (mListView.getChildAt(i) != null) {
                            // The collapse runs only when a different row, or no row, was open. It
                            // also hides the clicked row's own grid, which the toggle below then
                            // reopens. With row 0 open, clicking row 2 hides every visible grid,
                            // then shows row 2's and sets tags to 2.
                            if (tags != position) {
                                if (mListView.getChildAt(i).findViewById(R.id.llayoutCustom) != null) {
                                    mListView.getChildAt(i).findViewById(R.id.llayoutCustom).setVisibility(View.GONE);
                                    ((ImageView) mListView.getChildAt(i).findViewById(R.id.car_slecet)).setImageResource(R.drawable.enter);
                                }
                            }
                        }
                    }
                    tags = position;
                    CarBean car = list.get(position);
                    // An unbound car's grid toggles. Clicking row 2 again while tags is 2 skips
                    // the collapse, finds the grid shown, hides it and resets tags to -1. isShown
                    // also requires the row itself and its ancestors to be visible.
                    if (car.getIsBind().equals("0")) {
                        if (llayoutCustom.isShown()) {
                            tags = -1;
                            imgIndicatorRight.setImageResource(R.drawable.enter);
                            llayout_detail.setVisibility(View.GONE);
                            llayoutCustom.setVisibility(View.GONE);
                        } else {
                            llayoutCustom.setVisibility(View.VISIBLE);
                            imgIndicatorRight.setImageResource(R.drawable.down);
                        }
                    } else {
                        try {
                            // For a bound car, each JSON entry triggers one call to the fragment
                            // with im_id, username and tel. A missing key throws JSONException and
                            // stops the loop at that entry.
                            for (int j = 0; j < car.getJson().length(); j++) {
                                JSONObject job = car.getJson().getJSONObject(j);
                                context.intents(job.getString("im_id"), job.getString("username"), job.getString("tel"));
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public void show() {

    }
}
