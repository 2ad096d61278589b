/*
 * Backs a list of topic rows held in one JSONArray: setDataSource replaces the array,
 * addDataSource appends a further page to it, and each change triggers a redraw. getView reuses
 * the row view, hides the title, text and picture when they are empty, and loads the picture
 * through the shared image loader with memory and disk caching. Each bound row gets a fresh click
 * listener that reports its position, which callers can map back through getDataSource.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One user's circle topics (the rows of circle/user_topic_list): title, text, first picture, time
 * and counts. A tap on a row is handed to the OnItemClickListener with the row's position in the
 * data.
 */
public class FriendCircleAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private final LayoutInflater mInflater;
    /**
     * Never null: it starts empty and setDataSource swaps a null argument for an empty array, so
     * getCount and addDataSource can use it directly.
     */
    private JSONArray data = new JSONArray();
    private OnItemClickListener listener;
    private final DisplayImageOptions imageOptions;

    public FriendCircleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // The same error image stands in while loading and after a failure; RGB_565 uses half the
        // bitmap memory of ARGB_8888 but gives up alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error).showImageOnFail(R.mipmap.load_img_error)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setDataSource(JSONArray data) {
        this.data = data == null ? new JSONArray() : data;
        notifyDataSetChanged();
    }

    public void addDataSource(JSONArray more) {
        // A null argument adds nothing but still notifies. Elements are appended into the current
        // array, so a caller holding that array from getDataSource sees them too.
        for (int i = 0; more != null && i < more.length(); i++) {
            data.put(more.opt(i));
        }
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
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
        // Positions double as ids, so an id names a different topic once setDataSource replaces
        // the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend_circle, parent, false);
        }
        JSONObject json = data.optJSONObject(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.txt_title);
        TextView contentView = (TextView) convertView.findViewById(R.id.txt_content);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        titleView.setText(json.optString("title"));
        // Empty text collapses the view with GONE rather than INVISIBLE, so a topic with only a
        // picture leaves no blank gap.
        titleView.setVisibility(TextUtils.isEmpty(json.optString("title")) ? View.GONE : View.VISIBLE);
        contentView.setText(json.optString("content"));
        contentView.setVisibility(TextUtils.isEmpty(json.optString("content")) ? View.GONE : View.VISIBLE);
        String imageUrl = json.optString("image_url");
        imageView.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
        // Null is still passed when there is no picture, rather than skipping the call, so the
        // loader treats this recycled view as having no image and an older row's pending load is
        // not left tied to it.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(imageUrl) ? null : imageUrl, imageView, imageOptions);
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(json.optString("time"));
        ((TextView) convertView.findViewById(R.id.txt_count)).setText(
                "赞 " + json.optInt("like_count") + "  浏览 " + json.optInt("view_count"));
        // Set again on every bind because the view is recycled. The listener field is read at
        // click time, so a listener set later still takes effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return convertView;
    }
}
