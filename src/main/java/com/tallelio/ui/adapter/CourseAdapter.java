/*
 * Backs a course list with a JSON array and turns each element into a row showing the course name,
 * the lesson length in minutes, the fee, the discounted fee and a picture loaded through Universal
 * Image Loader. Rows are recycled. A new row stores its ViewHolder as the plain tag and an
 * OnItemClick under a key equal to the row's view id. Each getView call rewrites that handler's
 * position and callback, so a tap reports the position the row shows now. setDataSource replaces
 * the data and addDataSource appends to it, and both refresh the list.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before any data arrives. getCount and getView read it
     * directly, so it must not be null when the list asks for rows.
     */
    protected JSONArray data = new JSONArray();
    private LayoutInflater mInflater;
    private OnItemClickListener listener;
    DisplayImageOptions imageOptions;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Context context;

    public CourseAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One placeholder covers loading, an empty URI and failure. RGB_565 stores two bytes per
        // pixel without alpha, and resetViewBeforeLoading clears a recycled row's old picture
        // before the new one loads.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    public void setDataSource(JSONArray list) {
        data = list;
        this.notifyDataSetChanged();
    }

    /**
     * Copies each object of list onto the end of data, so 3 rows plus 2 give 5, then refreshes
     * once. An empty list returns without a refresh. If an element is not a JSON object,
     * getJSONObject throws; the elements before it stay appended and no refresh happens.
     */
    public void addDataSource(JSONArray list) {
        if (list.length() == 0) return;
        if (data == null) {
            this.setDataSource(list);
        } else {
            try {
                for (int i = 0; i < list.length(); i++) {
                    data.put(list.getJSONObject(i));
                }
                this.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getDataSource() {
        return data;
    }

    public int getCount() {
        return data.length();
    }

    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        OnItemClick itemClick;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            itemClick = new OnItemClick();
            convertView.setOnClickListener(itemClick);
            // Android only accepts application resource ids as tag keys, so the row layout's root
            // view needs an id of its own. The same key reads the handler back on reuse.
            convertView.setTag(convertView.getId(), itemClick);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            itemClick = (OnItemClick) convertView.getTag(convertView.getId());
        }

        // optJSONObject gives null for a non-object element, so every element must be a JSON
        // object for the calls below.
        JSONObject json = data.optJSONObject(position);
        viewHolder.nameView.setText(json.optString("course_name"));
        viewHolder.timeView.setText(json.optString("lesson_time") + "分钟");
        int course_fee = json.optInt("course_fee");
        int discount_fee = json.optInt("discount_fee");
        // A discount of 0, which optInt also returns when the key is missing, means no discount.
        // With course_fee 200 and no discount the row shows only ￥200, while discount_fee 150
        // shows ￥150 beside a struck-through ￥200.
        if (discount_fee == 0) {
            discount_fee = course_fee;
            viewHolder.coursefeeView.setVisibility(View.GONE);
        } else {
            viewHolder.coursefeeView.setVisibility(View.VISIBLE);
        }
        viewHolder.coursefeeView.setText("￥" + course_fee);
        viewHolder.discountfeeView.setText("￥" + discount_fee);
        // setFlags replaces the paint's flags with strike-through alone. It runs on every bind,
        // whether the view is visible or not.
        viewHolder.coursefeeView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoader.getInstance().displayImage(json.optString("pic_url_1"), viewHolder.imageView, imageOptions);
        itemClick.setPosition(position);
        itemClick.setCallback(listener);
        return convertView;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    static class OnItemClick implements View.OnClickListener {
        public OnItemClickListener listener;
        public int position;

        public void setPosition(int pos) {
            position = pos;
        }

        public void setCallback(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so setOnItemClickListener must run
            // before any row can be tapped.
            listener.onClick(position);
        }
    }

    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_time)
        TextView timeView;
        @Bind(R.id.course_fee)
        TextView coursefeeView;
        @Bind(R.id.discount_fee)
        TextView discountfeeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
