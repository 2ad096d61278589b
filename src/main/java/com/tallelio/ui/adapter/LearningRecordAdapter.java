package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.ui.widget.BadgeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists learning records, one row per record, with an unread badge and the joined detail titles.
 */
public class LearningRecordAdapter extends BaseAdapter {
    protected JSONArray data = new JSONArray();
    private Context ctx;
    private LayoutInflater mInflater;

    public LearningRecordAdapter(Context ctx) {
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the caller's array directly; a null array makes getCount throw.
     */
    public void setDataSource(JSONArray list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * Empty input is ignored and null input throws; a non-object element stops the append partway
     * and skips the refresh.
     */
    public void addDataSource(JSONArray list) {
        if (list.length() != 0) {
            if (this.data == null) {
                setDataSource(list);
            } else {
                try {
                    for (int i = 0; i < list.length(); i++) {
                        data.put(list.getJSONObject(i));
                    }
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONArray getDataSource() {
        return this.data;
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        Object json = null;
        try {
            // Out of range, get throws; the exception is caught and logged and null is returned.
            json = this.data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_learning_record_list,
                    null);
            holder = new ViewHolder(convertView);
            // The badge is created only once, when the row view is created, so recycled rows reuse
            // it and bind only the count and visibility below.
            holder.badge=new BadgeView(ctx);
            holder.badge.setTargetView(holder.imageView);
            holder.badge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            holder.badge.setBadgeMargin(0,0,0,0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject json = this.data.optJSONObject(position);
            String imageurl = json.optString("profile_image_url");
            ImageLoader.getInstance().displayImage(imageurl, holder.imageView);
            String updated_at = json.optString("updated_at");
            holder.timeView.setText(updated_at);
            String name = json.optString("name");
            holder.nameView.setText(name);
            int unread_count=json.optInt("unread_count");

            // With 0 unread the badge is hidden rather than showing a zero.
            holder.badge.setBadgeCount(unread_count);
            if (unread_count>0){
                holder.badge.setVisibility(View.VISIBLE);
            }else{
                holder.badge.setVisibility(View.GONE);
            }
            JSONArray detail = json.optJSONArray("detail");
            StringBuffer sb = new StringBuffer();
            if (detail != null) {
                for (int i = 0; i < detail.length(); i++) {
                    JSONObject obj = detail.optJSONObject(i);
                    String msg = obj.optString("title");
                    // Each title is wrapped in brackets, e.g. "A" and "B" become "[A][B]".
                    sb.append("[");
                    sb.append(msg);
                    sb.append("]");
                }
            }
            // Set even when detail is missing, so a recycled row drops the previous record's text.
            holder.msgView.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        /**
         * This binds the view with id txt_price, which holds the updated_at time.
         */
        @Bind(R.id.txt_price)
        TextView timeView;
        @Bind(R.id.txt_title)
        TextView msgView;
        BadgeView badge;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
