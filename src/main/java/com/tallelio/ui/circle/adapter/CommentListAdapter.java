/*
 * Lists comment entries from a JSONArray, each with avatar, user name, topic title, time, picture,
 * comment text and an optional voice clip. The constructor prepares an inflater and two image
 * option sets. setDataSource replaces the rows and notifies, while addDataSource appends without
 * notifying. getView binds one entry into a reused or newly inflated row whose views ButterKnife
 * wires into ViewHolder. Both images load through the shared ImageLoader instance.
 */
package com.tallelio.ui.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.tallelio.ui.widget.SoundMessageView;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Rows in display order. It starts as an empty array, and getDataSource and addDataSource
     * return this same instance.
     */
    protected JSONArray data;
    private LayoutInflater mInflater;

    DisplayImageOptions headOptions;
    DisplayImageOptions imageOptions;

    public Context context;

    @Override
    public int getCount() {

        return data.length();
    }

    @Override
    public Object getItem(int position) {

        // Returns the JSON entry at the position; opt gives null instead of throwing when the
        // position is out of range.
        return data.opt(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row binds its holder once and stores it as the tag, so later rebinds only fetch it
        // back.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_circle_commentlist, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {

            JSONObject obj = data.optJSONObject(position);

            String head = obj.optString("profile_image_url");
            String image = obj.optString("image_url");
            // getString throws JSONException when a key is missing, unlike the opt calls. The
            // catch below then skips the remaining steps for this row, including the voice setup
            // and image loads.
            holder.nameView.setText(obj.getString("user_name"));
            holder.titleView.setText(obj.getString("topic_title"));
            holder.timeView.setText(obj.getString("created_at"));

            String content = AppUtil.getTalkContent(obj.optString("comment"), 1001);
            holder.commentView.setText(content);
            String voiceurl = obj.optString("voice_url");
            int voicetime = obj.optInt("voice_time");
            // Path and time are set even when empty, so a reused row takes this entry's clip
            // values.
            holder.soundMessageView.setPath(voiceurl);
            holder.soundMessageView.setTime(voicetime);

            // Uses the optString value read above, so a missing voice_url hides the clip view.
            if(TextUtils.isEmpty(voiceurl)){

                holder.soundMessageView.setVisibility(View.GONE);

            }else{

                holder.soundMessageView.setVisibility(View.VISIBLE);

            }

            // Avatar and picture load asynchronously with their own option sets, so each shows its
            // placeholder while loading, on failure or for an empty URL.
            ImageLoader.getInstance().displayImage(head, holder.headView, headOptions);
            ImageLoader.getInstance().displayImage(image, holder.imageView, imageOptions);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.head)
        ImageView headView;

        @Bind(R.id.txt_name)
        TextView nameView;

        @Bind(R.id.txt_time)
        TextView timeView;

        @Bind(R.id.image)
        ImageView imageView;

        @Bind(R.id.txt_title)
        TextView titleView;

        @Bind(R.id.txt_comment)
        TextView commentView;

        @Bind(R.id.sound_message_view)
        SoundMessageView soundMessageView;

        public ViewHolder(View view) {

            ButterKnife.bind(this, view);

        }
    }

    public CommentListAdapter(Context context) {

        this.data = new JSONArray();
        this.context = context;

        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // Avatars use the head image for loading, failure and empty URLs. RGB_565 stores 2 bytes
        // per pixel instead of ARGB_8888's 4. resetViewBeforeLoading clears the view first, so a
        // reused row does not show the previous avatar while loading. Memory and disk caching let
        // rows scrolled back into view reload without another download.
        headOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.head)
                .showImageOnLoading(R.mipmap.head)
                .showImageOnFail(R.mipmap.head)
                .showImageForEmptyUri(R.mipmap.head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();

        // The topic picture uses the same settings, with its own placeholder.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.publish_circle_image_icon)
                .showImageOnLoading(R.mipmap.publish_circle_image_icon)
                .showImageOnFail(R.mipmap.publish_circle_image_icon)
                .showImageForEmptyUri(R.mipmap.publish_circle_image_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Starts from a new empty array so earlier rows are dropped, copies dataArr in its order, then
     * notifies once.
     */
    public void setDataSource(JSONArray dataArr) {

        this.data = new JSONArray();
        addDataSource(dataArr);
        this.notifyDataSetChanged();

    }

    public JSONArray getDataSource() {

        return data;
    }

    /**
     * Appends in input order to the current array and returns that same array. It does not notify,
     * so a caller appending more rows must call notifyDataSetChanged itself.
     */
    public JSONArray addDataSource(JSONArray dataArr) {

        for (int i = 0; i < dataArr.length(); i++) {

            this.data.put(dataArr.optJSONObject(i));

        }

        return this.data;
    }
}
