/*
 * Shows followed entries from a JSONArray as rows with an image, title, time, like count and a
 * sound bar sized by voice length. getView recycles rows through a ViewHolder stored as the tag
 * and a keyed tag holding one OnItemSoundClick per row. That helper's position and callback are
 * reset on each bind, so a sound bar tap reports the row now shown. setDataSource replaces the
 * array and addDataSource appends to it; both refresh the list.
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
import com.tallelio.ui.activity.CircleFollowActivity;
import com.tallelio.util.TDevice;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFollowAdapter extends BaseAdapter {
    protected JSONArray data = new JSONArray();
    private Context ctx;
    private LayoutInflater mInflater;
    DisplayImageOptions imageOptions;
    private CircleFollowActivity.OnItemClickListener listener;

    public void setOnItemClickListener(CircleFollowActivity.OnItemClickListener l) {
        listener = l;
    }

    public CircleFollowAdapter(Context context) {
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One error image stands in while loading, for empty URLs and on failure; images are
        // cached in memory and on disk as RGB_565.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.load_img_error) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error) // 设置图片Uri为空的时候显示的图片
                .showImageOnLoading(R.mipmap.load_img_error) // 设置图片加载期间显示的图片
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .build();
    }

    public void setDataSource(JSONArray list) {
        data = list;
        notifyDataSetChanged();
    }

    /**
     * Elements are read with optJSONObject, and the list is refreshed once after all appends.
     */
    public void addDataSource(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            data.put(obj);
        }
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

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
        OnItemSoundClick soundClick = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_circle_follow_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // One click helper is created per inflated row and kept as a keyed tag; View.setTag
            // with a key needs a resource id, which the sound view's id supplies.
            soundClick = new OnItemSoundClick();
            holder.soundView.setOnClickListener(soundClick);
            convertView.setTag(holder.soundView.getId(), soundClick);
        } else {
            holder = (ViewHolder) convertView.getTag();
            soundClick = (OnItemSoundClick) convertView.getTag(holder.soundView.getId());
        }
        // Any exception while filling the row is printed, and the row is returned with only the
        // fields set before it, possibly still showing an earlier entry's values.
        try {
            JSONObject json = data.optJSONObject(position);
            String title = json.optString("title");
            holder.titleView.setText(title);
            String time = json.optString("follow_time");
            holder.timeView.setText(time);
            holder.likeView.setText(json.optString("like_count"));
            int soundTime = json.optInt("follow_voiceTime");
            holder.soundTimeView.setVisibility(View.VISIBLE);
            // The seconds value gets a trailing quote mark, so 15 shows as 15".
            holder.soundTimeView.setText(soundTime + "\"");
            ViewGroup.LayoutParams params = holder.soundView.getLayoutParams();
            // The width is 80 plus 3 per second before dpToPixel, so 10 seconds gives 110 and 0
            // gives 80; the converted result is capped at 600 pixels, the unit of layout widths.
            params.width = (int) TDevice.dpToPixel(80 + soundTime * 3);
            params.width = Math.min(params.width, 600);
            holder.soundView.setLayoutParams(params);
            holder.likeView.setText(json.optString("like_count"));
            // The checkbox is reset because a recycled row may still be checked from its earlier
            // entry.
            holder.likeBtn.setChecked(false);
            String url = json.optString("image_url");
            // Clearing the bitmap first keeps the recycled row from showing its earlier image
            // while the new one loads.
            holder.imageView.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(url, holder.imageView,imageOptions);

            soundClick.setPosition(position);
            soundClick.setCallback(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds a row position and a callback for click handlers; its own onClick does nothing.
     */
    static class OnItemBaseClick implements View.OnClickListener {
        public int position;
        public CircleFollowActivity.OnItemClickListener listener;

        @Override
        public void onClick(View v) {
        }

        public void setPosition(int pos) {
            position = pos;
        }
        public void setCallback(CircleFollowActivity.OnItemClickListener l) {
            listener = l;
        }
    }

    /**
     * Reports a sound bar tap to onSoundClick with the tapped view and the stored row position.
     */
    static class OnItemSoundClick extends OnItemBaseClick {
        @Override
        public void onClick(View v) {
            listener.onSoundClick(v, position);
        }
    }


    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_title)
        TextView titleView;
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
