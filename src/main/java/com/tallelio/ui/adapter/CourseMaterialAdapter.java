/*
 * Backs a course material list with a JSON array, showing each element's title and loading its
 * picture_url into the row icon through Universal Image Loader. Rows are recycled by storing a
 * ViewHolder as the row's tag and reading it back on reuse. setDataSource replaces the data and
 * addDataSource appends to it, and both refresh the list. This adapter has no click handling.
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
import org.json.JSONException;
import org.json.JSONObject;

public class CourseMaterialAdapter extends BaseAdapter {
    /**
     * Starts empty, so the list shows no rows until data is set. It must not be null when getCount
     * or getView run.
     */
    protected JSONArray data = new JSONArray();
    private LayoutInflater mInflater;
    DisplayImageOptions imageOptions;

    public Context context;

    public CourseMaterialAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The same error image is shown while loading, for an empty URI and on failure.
        // resetViewBeforeLoading keeps a recycled row from showing the previous file's icon while
        // the new one loads.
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
     * Appends each object of list to data and refreshes once. An empty list changes nothing. A
     * non-object element throws partway, leaving the earlier ones appended without a refresh.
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
     * optJSONObject returns null rather than throwing for an index out of range or a non-object
     * element.
     */
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_material_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every element must be a JSON object, since a null here would fail on the first
        // optString.
        JSONObject json = data.optJSONObject(position);
        String name = json.optString("name");
        String title = json.optString("title");
        viewHolder.titleView.setText(title);
        String created_at = json.optString("created_at");
        int type = json.optInt("type");
        ImageLoader.getInstance().displayImage(json.optString("picture_url"), viewHolder.iconView, imageOptions);
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.txt_title)
        TextView titleView;
        @Bind(R.id.txt_size)
        TextView sizeView;
        @Bind(R.id.icon_file)
        ImageView iconView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
