/*
 * Lists CouponModel entries, each row showing a date and a fee after a yuan sign. The string set
 * through setIndex picks the row layout. "look" uses a layout without a checkbox; any other value,
 * including null, uses a layout whose checkbox mirrors the model's isShow flag. setIndex should be
 * called before rows are created, because recycled rows keep the layout they were first inflated
 * with.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.db.CouponModel;

import java.util.List;

/**
 * 优惠券列表适配器
 */
public class MyCouponAdapter extends BaseAdapter {

	Context context;
	String index;
	List<CouponModel> data;
	public MyCouponAdapter(Context context, List<CouponModel> list) {
		this.context = context;
		data = list;
	}

	public void addData(List<CouponModel> list)
	{
		// Appends into the list given at construction or in setData, so the caller's list changes
		// too and must be modifiable.
		data.addAll(list);

		this.notifyDataSetChanged();
	}
	public void setData(List<CouponModel> list)
	{
		data = list;
		this.notifyDataSetChanged();
	}

	
	
	@Override
	public int getCount() {
		return data.size();
	}
	public void setIndex(String index){
		this.index = index;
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
		ViewHolder holder = null;
		

		if (null == convertView) {
			if("look".equals(index)){
				convertView = View.inflate(context,R.layout.my_coupons_adapter_itme, null);
			}else{
				convertView = View.inflate(context,R.layout.my_coupon_adapter_itme, null);
			}

			if (holder == null) {
				holder = new ViewHolder();
			}
			holder.dateText = (TextView) convertView
					.findViewById(R.id.date);
			holder.feeText = (TextView) convertView
					.findViewById(R.id.jiage);
			// Only the checkbox layout is looked up for check_wx, so for "look" rows checkBox
			// stays null and is never touched below.
			if(!"look".equals(index)){
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_wx);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        CouponModel model = data.get(position);

        holder.dateText.setText(model.getDate());
        holder.feeText.setText("￥"+model.getTicketFee());
        if(!"look".equals(index)){
			holder.checkBox.setChecked(model.isShow());
		}

		return convertView;
	}

	class ViewHolder {

		TextView dateText, feeText;
		CheckBox checkBox;
	}

}
