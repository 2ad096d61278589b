/*
 * Lists entries of a JSONArray as rows showing an avatar, name, time and like count. setDataSource
 * replaces the array and refreshes, while addDataSource appends to it. getView recycles rows
 * through a ViewHolder stored as the tag and fills them from follow_username, follow_time,
 * like_count and profile_image_url. Avatars load through ImageLoader with the options built in the
 * constructor.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CicleDetailAdapter extends BaseAdapter {
    protected JSONArray data = new JSONArray();
    private Context ctx;
    private LayoutInflater mInflater;
    DisplayImageOptions options;

    public CicleDetailAdapter(Context context) {
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The head icon stands in while loading, for an empty URL and on failure;
        // resetViewBeforeLoading clears a recycled row's old picture before the new load starts.
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_head) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_head) // 设置图片Uri为空的时候显示的图片
                .showImageOnLoading(R.mipmap.icon_head) // 设置图片加载期间显示的图片
                .showImageOnFail(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    public void setDataSource(JSONArray list) {
        data = list;
        notifyDataSetChanged();
    }
    public JSONArray getDataSource(){
        return data;
    }
    /**
     * Appends each element as read by optJSONObject to the current array and returns that array;
     * no notifyDataSetChanged is sent, so the list shows the new rows only once the caller
     * triggers a refresh.
     */
    public JSONArray addDataSource(JSONArray array) {
        for( int i=0;i<array.length() ;i++){
            data.put(array.optJSONObject(i));
        }
        return data;
    }
    @Override
    public int getCount() {
        return data.length();
    }

    /**
     * optJSONObject yields null for an index out of range or a non-object element instead of
     * throwing.
     */
    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when nothing is recycled, and its holder is stored as the tag
        // so reused rows skip the view lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_circle_deatil, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject json = data.optJSONObject(position);
        String url = json.optString("profile_image_url");
        ImageLoader.getInstance().displayImage(url, holder.imageView,options);
        String name = json.optString("follow_username");
        holder.nameView.setText(name);
        String time = json.optString("follow_time");
        holder.timeView.setText(time);
        // like_count is shown in its string form, so 12 gives "12", and an absent key gives empty
        // text.
        String likecount=json.optString("like_count");
        holder.likeView.setText(likecount);

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.ly_sound)
        View soundView;
        @Bind(R.id.sound_time)
        TextView soundTimeView;
        @Bind(R.id.txt_time)
        TextView timeView;
        @Bind(R.id.btn_like)
        CheckBox likeBtn;
        @Bind(R.id.txt_like)
        TextView likeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
