/*
 * Backs a list of evaluations with a JSON array. Each row shows the reviewer name, a star rating
 * and a label both taken from evaluate_type, the content, the created_at text as given, and a
 * profile picture loaded through Universal Image Loader. Rows are recycled through a ViewHolder
 * kept as the row's tag. setDataSource replaces the data and addDataSource appends to it, and both
 * refresh the list. Rows have no click handler here.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before data arrives. getCount and getView need it to be
     * non-null.
     */
    protected JSONArray data = new JSONArray();
    private LayoutInflater mInflater;
    private Context ctx;
    DisplayImageOptions imageOptions;

    public EvaluationListAdapter(Context context) {
        this.ctx = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A default user icon stands in while the picture loads, for an empty URL and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_user_default)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_user_default)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.mipmap.icon_user_default)
                .showImageOnFail(R.mipmap.icon_user_default)
                .showImageForEmptyUri(R.mipmap.icon_user_default)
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
     * Appends each object of list and refreshes once. An empty list does nothing. A non-object
     * element throws partway, keeping the earlier ones without a refresh.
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

    /**
     * data.get throws for an index out of range; the exception is printed and null is returned.
     * Any element type is returned, not only JSON objects.
     */
    public Object getItem(int position) {
        Object object = null;
        try {
            object = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_evaluation_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSON object, because a null here fails on the next line.
        JSONObject json = data.optJSONObject(position);
        viewHolder.nameView.setText(json.optString("name"));
        // Both the star count and the rating come from evaluate_type, so the bar is fully filled.
        // For example, 3 gives three filled stars, and a missing key gives 0 stars.
        viewHolder.typeView.setNumStars(json.optInt("evaluate_type"));
        viewHolder.typeView.setRating(json.optInt("evaluate_type"));
        viewHolder.contentView.setText(json.optString("content"));
        viewHolder.timeView.setText(json.optString("created_at"));
        String url = json.optString("profile_image_url");
        ImageLoader.getInstance().displayImage(url, viewHolder.imageView, imageOptions);
        String text = AppUtil.getEvaluaText(json.optInt("evaluate_type"));
        viewHolder.evaluaView.setText(text);
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_lesson_time)
        RatingBar typeView;
        @Bind(R.id.txt_title)
        TextView contentView;
        @Bind(R.id.txt_price)
        TextView timeView;
        @Bind(R.id.txt_evalua_text)
        TextView evaluaView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
