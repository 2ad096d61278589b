/*
 * Shows coupon history rows from a List<CouponModel>, each with a labelled date, a fee and a state
 * image. setData swaps the list reference and addData appends into the current list; both notify.
 * getView fills a reused or new row through a ViewHolder kept in the view's tag.
 */
package com.tallelio.ui.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.db.CouponModel;

import java.util.List;

public class HistoryCouponsAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so addData writes into the list passed to the constructor or setData.
     * Changes made elsewhere to that list appear at the next redraw.
     */
    List<CouponModel> data;

    public HistoryCouponsAdapter(Context context, List<CouponModel> data){

        this.context = context;
        this.data = data;

    }

    public void setData(List<CouponModel> data){

        this.data = data;
        this.notifyDataSetChanged();

    }

    public void addData(List<CouponModel> data){

        this.data.addAll(data);
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Only newly inflated rows run the three lookups; the holder stored as the tag serves
        // every later reuse.
        if(convertView == null){

            convertView = View.inflate(context, R.layout.history_coupons_adapter_itme, null);

            if(viewHolder == null){

                viewHolder = new ViewHolder();

            }
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.feeText = (TextView) convertView.findViewById(R.id.jiage);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);

        }else{

            viewHolder = (ViewHolder) convertView.getTag();

        }

        CouponModel couponModel = data.get(position);
        viewHolder.dateText.setText("使用期限 "+ couponModel.getDate());
        // The fee text is the escaped character followed by the string form of getTicketFee.
        viewHolder.feeText.setText("\uffe5" + couponModel.getTicketFee());

        // State "1" selects the used image; every other value, an empty string included, selects
        // the expire image.
        if(couponModel.getState().equals("1")){

            viewHolder.imageView.setImageResource(R.mipmap.used_state);

        }else{

            viewHolder.imageView.setImageResource(R.mipmap.expire_state);

        }

        return convertView;
    }

    class ViewHolder{

        TextView dateText;
        TextView feeText;
        ImageView imageView;

    }
}
