/*
 * Feeds a list view from a JSON array of live-course records, one row per object. setDataSource
 * replaces the array and addDataSource appends to it; each then calls notifyDataSetChanged so the
 * list redraws. getView inflates a row or reuses one whose ViewHolder is stored as its tag, then
 * fills it from the object at that position. It sets the background and avatar images through the
 * shared ImageLoader, plus the course name, price, teacher name, a state badge and an enrollment
 * marker.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAdapter extends BaseAdapter
{
	/**
	 * Starts empty, so getCount returns 0 before any data arrives. setDataSource stores the
	 * caller's array itself rather than a copy.
	 */
	protected JSONArray data = new JSONArray();
	private LayoutInflater mInflater;
	DisplayImageOptions imageOptions;

	private Context ctx;

	public LiveAdapter(Context context)
	{
		ctx = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One option set is shared by both image loads. The same error image stands in for the
		// stub, an empty URI, loading and failure. Bitmaps are cached in memory and on disk as
		// RGB_565, 2 bytes per pixel. The view is reset before loading so a recycled row does not
		// briefly show the previous row's picture.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error)
				.showImageOnLoading(R.mipmap.load_img_error)
				.showImageOnFail(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}
	/**
	 * The array must not be null, because getCount calls data.length() on the next redraw.
	 */
	public void setDataSource(JSONArray list)
	{
		data = list;
		this.notifyDataSetChanged();
	}
	/**
	 * Appends each entry of list in order after the existing ones, so duplicates are kept. An
	 * empty list still triggers a redraw.
	 */
	public void addDataSource(JSONArray list)
	{
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject obj = list.optJSONObject(i);
			data.put(obj);
		}
		this.notifyDataSetChanged();
	}
	public JSONArray getDataSource()
	{
		return data;

	}
	@Override
	public int getCount()
	{
		return data.length();
	}

	@Override
	public Object getItem(int position)
	{
		// optJSONObject returns null for an out-of-range position or a non-object entry instead of
		// throwing.
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the array is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A null convertView means there is no row to recycle, so a fresh one is inflated and its
		// holder kept in the tag. Otherwise the holder stored there is reused and the view lookups
		// are skipped.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_live_list, null);
			holder = new ViewHolder(convertView);
            convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
        // The whole fill is wrapped so that one malformed record, such as a missing object or a
        // short start time, only prints a stack trace. The row then keeps whatever fields were set
        // before the failure.
        try {
            JSONObject json = data.optJSONObject(position);
            String bgUrl =json.optString("pic_url_1");
            ImageLoader.getInstance().displayImage(bgUrl,holder.bgView,imageOptions);
            holder.courseNameView.setText(json.optString("course_name"));
            // Shows course_fee after a yuan sign, replaced by discount_fee when is_discount is 1.
            // For example, course_fee 99 and discount_fee 59 with is_discount 1 give ￥59.
            String fee = "￥"+json.optString("course_fee");
            if(json.optInt("is_discount")==1){
                fee = "￥"+json.optString("discount_fee");
            }
            holder.courseFeeView.setText(fee);
            holder.nameView.setText(json.optString("name"));
            String imgUrl = json.optString("profile_image_url");
            ImageLoader.getInstance().displayImage(imgUrl,holder.headView,imageOptions);
            // live_state picks the badge. 1 shows the start time, 2 shows the live-now text, and
            // any other value, including a missing key read as 0, shows the replay text. Each case
            // has its own background.
            int state =  json.optInt("live_state");
            if(state == 1){
                String  startTime =json.optString("live_start_time");
                // Keeps characters 5 through 15. For a string laid out as yyyy-MM-dd HH:mm:ss this
                // leaves MM-dd HH:mm, and the start label is then appended. A string shorter than
                // 16 characters throws here and is caught below.
                startTime = startTime.substring(5,16);
                startTime = startTime+" 开播";
                holder.txtStateView.setText(startTime);
                holder.txtStateView.setBackgroundResource(R.drawable.box_style8);
            }else if(state == 2){
                holder.txtStateView.setText("直播中");
                holder.txtStateView.setBackgroundResource(R.drawable.box_style7);
            }else{
                holder.txtStateView.setText("回放");
                holder.txtStateView.setBackgroundResource(R.drawable.box_style9);
            }

            // Visibility is set in both branches because a recycled row may come from one where
            // the marker was shown.
            if(json.optInt("enrollment_state") == 1){
                holder.enrollmentView.setVisibility(View.VISIBLE);
            }else
                holder.enrollmentView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return convertView;
	}

	/**
	 * Holds the seven row views. ButterKnife.bind fills them from the annotated ids, so getView
	 * needs no per-row findViewById.
	 */
	static class ViewHolder {
        @Bind(R.id.img_bg)
        ImageView bgView;
        @Bind(R.id.img_avatar)
        ImageView headView;
        @Bind(R.id.txt_course_name)
        TextView courseNameView;
        @Bind(R.id.txt_course_fee)
        TextView courseFeeView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_state)
        TextView txtStateView;
        @Bind(R.id.txt_enrollment_state)
        TextView enrollmentView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
