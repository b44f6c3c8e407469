/*
 * Binds notices to rows with title, day and minute, drawing read notices grey and unread ones
 * white and orange. Tapping a row opens UserNoticeDetailActivity with the notice url, title and
 * id, then posts readNotice for that id; on code "0" the item is marked read and the list redrawn.
 * The item list is the activity's own instance, so items the activity appends show here after
 * notifyDataSetChanged.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户公告adapter
 */
public class UserNoticeAdapter extends BaseAdapter {
    /**
     * Typed as UserNoticeActivity so the click handler can reach its public app field for the
     * stored token.
     */
    private UserNoticeActivity context;
    /**
     * Same list instance the activity fills; it is not copied.
     */
    private ArrayList<UserNotice> items;

    public UserNoticeAdapter(UserNoticeActivity context, ArrayList<UserNotice> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a freshly bound row view for the position, not the UserNotice.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; the holder caches the three TextViews in
        // the view's tag.
        if (convertView == null) {
            // A null root means the row's own layout parameters are not applied at inflation time.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_notice, null);
            ViewHolder holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.notice_title);
            holder.tvDay = (TextView) convertView.findViewById(R.id.notice_day);
            holder.tvMinute = (TextView) convertView.findViewById(R.id.notice_minute);
            convertView.setTag(holder);
        }
        // A position past the end leaves the recycled view unbound.
        if (position < items.size()) {
            final UserNotice item = items.get(position);
            TextView tvTitle = ((ViewHolder) convertView.getTag()).tvTitle;
            tvTitle.setText(item.title);
            TextView tvDay = ((ViewHolder) convertView.getTag()).tvDay;
            tvDay.setText(item.day);
            TextView tvMinute = ((ViewHolder) convertView.getTag()).tvMinute;
            tvMinute.setText(item.minute);
            // Both branches set every colour so a recycled row never keeps the previous row's read
            // state.
            if (item.isRead) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.gray4));
                tvDay.setTextColor(context.getResources().getColor(R.color.gray4));
                tvMinute.setTextColor(context.getResources().getColor(R.color.gray4));
            } else {
                tvTitle.setTextColor(context.getResources().getColor(R.color.textcolor_white));
                tvDay.setTextColor(context.getResources().getColor(R.color.orange));
                tvMinute.setTextColor(context.getResources().getColor(R.color.orange));
            }
            // The listener is replaced on each bind so it captures the notice now shown in this
            // row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The detail screen opens before the read request is sent, and it opens
                    // whether or not that request succeeds.
                    Intent intent = new Intent(context, UserNoticeDetailActivity.class);
                    intent.putExtra("url", item.url);
                    intent.putExtra("title", item.title);
                    intent.putExtra("notice_id", item.id);
                    context.startActivity(intent);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device_type", "20");
                    // Reuses the token stored by the activity's application preferences.
                    map.put("token", context.app.sp.getString("token", null));
                    try {
                        JSONObject jo = new JSONObject().put("notice_id", item.id);
                        map.put("jsonText", jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.carservice.example:20008/server/B10001/notice/readNotice", map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("code").equals("0")) {
                                    // Mutates the shared UserNotice, so the activity's list sees
                                    // the read flag without a reload.
                                    item.isRead = true;
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("UserNoticeActivity", response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the notice stays unread here until the next reload.
                            error.printStackTrace();
                        }
                    });
                    RequestManager.addRequest(request, "getCode");
                }
            });
        }
        return convertView;
    }

    /**
     * Cached row views stored in each row's tag.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvDay;
        TextView tvMinute;
    }
}
