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

/**
 * @ 学哪些
 */
public class LearningMaterialAdapter extends BaseAdapter {

    /**
     * Starts as an empty array, so getCount returns 0 before any data is set; setDataSource can
     * later replace it with null, which getCount does not guard against.
     */
    protected JSONArray data = new JSONArray();
    public Context context;

    private LayoutInflater mInflater;

    DisplayImageOptions imageOptions;

    public LearningMaterialAdapter(Context context) {
        this.context = context;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error) // 设置图片下载期间显示的图片
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .build();// 构建完成
    }

    /**
     * Replaces the array by reference rather than copying it, so later changes the caller makes to
     * the list show up in the adapter.
     */
    public void setDataSource(JSONArray list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * An empty list is ignored and no refresh is triggered; a null list throws, because length()
     * is called on it before any check.
     */
    public void addDataSource(JSONArray list) {
        if (list.length() != 0) {
            if (this.data == null) {
                setDataSource(list);
            } else {
                // Items are appended one by one; if an element is not a JSONObject, getJSONObject
                // throws partway through, the earlier items stay appended and no refresh happens.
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
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an index out of range or for a non-object element, instead of throwing.
        Object o = data.optJSONObject(position);
        return o;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable once the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout parameters on the item's root view are
            // not applied.
            convertView = mInflater.inflate(R.layout.item_learning_material_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null here, from an out-of-range or non-object element, makes the next line throw.
        JSONObject json = data.optJSONObject(position);
        String name = json.optString("name");
        holder.nameView.setText(name);
        String title = json.optString("title");
        holder.titleView.setText(title);
        String time = json.optString("created_at");
        holder.timeView.setText(time);
        // The result is discarded; type does not affect this row.
        json.optInt("type");
        // The shared options show the same error drawable while loading, for an empty URL and on
        // failure, and reset the view first, so a recycled row never keeps its old picture.
        ImageLoader.getInstance().displayImage(json.optString("profile_image_url"), holder.imageView, imageOptions);
        ImageLoader.getInstance().displayImage(json.optString("picture_url"), holder.iconView, imageOptions);
        return convertView;
    }


    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_title)
        TextView titleView;
        @Bind(R.id.txt_time)
        TextView timeView;
        @Bind(R.id.txt_size)
        TextView sizeView;
        @Bind(R.id.icon_file)
        ImageView iconView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
