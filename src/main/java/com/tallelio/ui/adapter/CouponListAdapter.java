/*
 * Shows a JSONArray of coupons as rows with a title, content, amount and claim button. getView
 * reuses rows through a ViewHolder stored as the tag, plus a keyed tag holding one OnCouponClick
 * per row. That helper's position and callback are rebound each time, so a tap on the button
 * passes the current row position to the listener set through setOnCouponItemClickListener.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.activity.CouponActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListAdapter extends BaseAdapter {
    private CouponActivity.OnCouponItemClickListener listener;
    protected JSONArray data = new JSONArray();
    private Context ctx;
    private LayoutInflater mInflater;


    public void setOnCouponItemClickListener(CouponActivity.OnCouponItemClickListener l) {
        listener = l;
    }
    public CouponListAdapter(Context context) {
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataSource(JSONArray list) {
        data = list;
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    /**
     * data.get throws JSONException for an index outside the array; the error is printed and null
     * is returned.
     */
    @Override
    public Object getItem(int position) {
        Object o = null;
        try {
            o = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        OnCouponClick click = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_coupon_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // Each new row gets its own click helper, stored under the button's resource id so a
            // recycled row finds it again.
            click = new OnCouponClick();
            holder.receiveView.setOnClickListener(click);
            convertView.setTag(holder.receiveView.getId(), click);
        } else {
            holder = (ViewHolder) convertView.getTag();
            click = (OnCouponClick) convertView.getTag(holder.receiveView.getId());
        }
        JSONObject json = data.optJSONObject(position);
        holder.titleView.setText(json.optString("title"));
        holder.contentView.setText(json.optString("content"));
        // The amount gets a yuan sign in front, so a coupon value of 5 shows as ￥5.
        holder.couponView.setText("￥" + json.optString("coupon"));
        // An is_receive of 0, or a missing key, which optInt also reads as 0, shows the enabled
        // claim label; any other value shows the already-claimed label and disables the button, so
        // it gives no clicks.
        if( json.optInt("is_receive")==0){
            holder.receiveView.setText("领取");
            holder.receiveView.setEnabled(true);
        }else{
            holder.receiveView.setText("已领取");
            holder.receiveView.setEnabled(false);
        }
        click.setPosition(position);
        click.setCallback(listener);
        return convertView;
    }

    /**
     * Forwards a button tap with its stored row position; without a listener the tap is ignored.
     */
    static class OnCouponClick implements View.OnClickListener {
        public int position;
        public CouponActivity.OnCouponItemClickListener listener;

        public void setPosition(int pos) {
            position = pos;
        }

        public void setCallback(CouponActivity.OnCouponItemClickListener l) {
            listener = l;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v, position);
            }
        }
    }

    static class ViewHolder {
        @Bind(R.id.txt_title)
        TextView titleView;
        @Bind(R.id.txt_info)
        TextView contentView;
        @Bind(R.id.txt_coupon)
        TextView couponView;
        @Bind(R.id.btn_receive)
        TextView receiveView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
