/*
 * Keeps chat messages in an append-only JSONArray and shows each one with the sender's avatar,
 * name and message text. addDataSource adds one row at the end and redraws, and there is no way to
 * clear or replace rows. getView turns the content field into text with AppUtil.getTalkContent,
 * then renders emoji through InputHelper before setting it.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the live room's chat: sender avatar (image_url), sender_name and the message text; content
 * is a text message's rich-text body, shown with its emoji.
 */
public class LiveChatAdapter extends BaseAdapter {
    /**
     * Final, so rows only grow, and getCount equals the number of addDataSource calls so far.
     */
    private final JSONArray data = new JSONArray();
    private final LayoutInflater mInflater;
    private final DisplayImageOptions imageOptions;

    public LiveChatAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // The head icon covers loading, a missing URL and failure alike. resetViewBeforeLoading
        // clears a recycled row's old avatar first, so a new message never briefly shows another
        // sender's picture.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .showImageOnFail(R.mipmap.icon_head)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .build();
    }

    public void addDataSource(JSONObject row) {
        data.put(row);
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_live_chat, parent, false);
        }
        JSONObject json = data.optJSONObject(position);
        // A row without image_url falls back to the empty-URI image, the default head icon.
        ImageLoader.getInstance().displayImage(json.optString("image_url"),
                (ImageView) convertView.findViewById(R.id.img_avatar), imageOptions);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(json.optString("sender_name"));
        // Emoji rendering runs on the text that getTalkContent returns, not on the raw content
        // field, so the two steps must stay in this order.
        String text = AppUtil.getTalkContent(json.optString("content"), 1001);
        ((TextView) convertView.findViewById(R.id.txt_content))
                .setText(InputHelper.displayEmoji(AppContext.resources(), text));
        return convertView;
    }
}
