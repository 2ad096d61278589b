/*
 * Backs a list of circle posts: row text, images and counts come from the JSONArray data, while a
 * parallel list of CircleListModel, indexed by the same position, holds each row's play flag.
 * getView binds a new or recycled row through ViewHolder, tags the play button with its position
 * and hands the row's JSON to an OnItemClick for whole-row taps. A tap on a play button lands in
 * onClick, which drives one shared MediaPlayer, flips play flags and refreshes the list so that
 * getView redraws each icon from those flags. possion records the row last chosen for playback,
 * with -1 for none.
 */
package com.tallelio.ui.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.db.CircleListModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleAdapter extends BaseAdapter implements View.OnClickListener {

    public Context context;
    private String html;
    DisplayImageOptions imageOptions;
    CharSequence charSequence;
    private Html.ImageGetter imgGetter;
    private LayoutInflater mInflater;
    private boolean isPause = false;
    /**
     * Position of the row last chosen for playback, with -1 meaning none yet; onClick compares the
     * tapped position with it to choose between loading a new clip and toggling the current one.
     */
    private int possion = -1;
    /**
     * Reassigned by every getView call, so it refers to the row bound most recently, not
     * necessarily the row that was tapped; onClick uses it only as the view handed to
     * setImagePalyState, whose refresh lets getView redraw each row's icon from its flag.
     */
    ViewHolder holder = null;
    private OnItemClickListener listener;
    private MediaPlayer player;
    /**
     * Becomes true only after the current clip has finished preparing, and is reset to false
     * before each new data source so that a same-row tap cannot pause or start a player that is
     * still preparing.
     */
    private boolean prepared;

    /**
     * Drives getCount and all row content; newData must hold at least as many entries in the same
     * order, because getView and onClick index both lists by the same position.
     */
    protected JSONArray data = new JSONArray();

    protected List<CircleListModel> newData = new ArrayList<>();

    public CircleAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        player = new MediaPlayer();
    }

    /**
     * Lets the caller mark which row is already active, so a later tap on that row toggles pause
     * and resume instead of loading a new clip.
     */
    public void setPossion(int possion) {
        this.possion = possion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // getView stores the position on the button at every bind, so the tag names the
                // row the button currently shows.
                int pos = (int) v.getTag();
                // Example: with possion at 2, a tap on row 5 loads row 5's clip and clears row 2's
                // flag, while another tap on row 2 only pauses or resumes.
                if (possion != pos) {
                    if (player == null) {
                        player = new MediaPlayer();
                    }
                    try {
                        String voice_url = data.optJSONObject(pos).optString("voice_url");
                        newData.get(pos).setIsPaly(true);
                        setImagePalyState(holder.btn_play, pos);
                        // The previous row's flag is cleared only when a row was set and it still
                        // lies inside newData, which may have been replaced by a shorter list.
                        if (possion != -1 && possion < newData.size()) {
                            newData.get(possion).setIsPaly(false);
                            setImagePalyState(holder.btn_play, possion);
                        }
                        prepared = false;
                        // reset returns the player to its idle state, which setDataSource needs
                        // after an earlier clip was loaded or played.
                        player.reset();
                        player.setDataSource(voice_url);
                        // The clip is prepared in the background and starts once it can be
                        // played.
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                prepared = true;
                                mp.start();
                            }
                        });
                        // prepareAsync returns at once, and taps on the same row are ignored until
                        // onPrepared sets prepared.
                        player.prepareAsync();
                    } catch (IOException e) {
                        // After an IOException prepared stays false while possion still moves to
                        // this row, so further taps on it do nothing until another row is tapped.
                        e.printStackTrace();
                    }
                } else {
                    // A repeat tap on the same row toggles between pause and resume, but only when
                    // a player exists and its clip is prepared.
                    if (player != null && prepared) {
                        if (player.isPlaying()) {
                            player.pause();
                            newData.get(pos).setIsPaly(false);
                            setImagePalyState(holder.btn_play, pos);
                        } else {
                            newData.get(pos).setIsPaly(true);
                            setImagePalyState(holder.btn_play, pos);
                            player.start();
                        }
                    }
                }
                // Recorded after either branch; the completion listener, registered again on each
                // tap, reads possion when playback ends and clears that row's flag.
                possion = pos;
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        newData.get(possion).setIsPaly(false);
                        setImagePalyState(holder.btn_play, possion);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Releases the player and drops the reference; the next tap on a row other than possion
     * creates a new MediaPlayer before loading its clip.
     */
    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * A set flag shows icon_circle_play and a cleared flag shows icon_circle_pause_s; the trailing
     * notifyDataSetChanged makes getView reapply the icon on every visible row from newData, so
     * each icon follows its row's flag.
     */
    public void setImagePalyState(ImageView v, int p) {
        CircleListModel model = newData.get(p);
        if (model.isPaly()) {
            v.setImageResource(R.mipmap.icon_circle_play);
        } else {
            v.setImageResource(R.mipmap.icon_circle_pause_s);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts only the JSON rows; the size of newData does not change how many rows are shown.
     */
    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnItemClick itemClick = null;
        // A new row gets its holder and one OnItemClick, both kept as view tags; a recycled row
        // takes both back from its tags, so no listener is created per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_circle_lists, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            itemClick = new OnItemClick();
            convertView.setOnClickListener(itemClick);
            convertView.setTag(convertView.getId(), itemClick);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemClick = (OnItemClick) convertView.getTag(convertView.getId());
        }
        // Refreshed on every bind because a recycled button may still carry the position of the
        // row it showed before.
        holder.btn_play.setTag(position);
        //圈子内容
        try {
            // Cleared first because the title is built by append after an optional icon prefix,
            // and a recycled row would otherwise keep its old text.
            holder.titleView.setText("");
            JSONObject object = data.optJSONObject(position);
            String type = object.optString("type");
            // Type 0 or empty gives no icon; types 1 and 2 each pick their own icon and any other
            // value picks the third, placed in front of the title. Example: type 7 calls setHtml
            // with 3.
            if (!"0".equals(type) && !"".equals(type)) {
                if ("1".equals(type)) {
                    setHtml("1");
                    holder.titleView.setText(charSequence);
                } else if ("2".equals(type)) {
                    setHtml("2");
                    holder.titleView.setText(charSequence);
                } else {
                    setHtml("3");
                    holder.titleView.setText(charSequence);
                }
            } else {
                setHtml("0");
            }

            String voice_url = object.optString("voice_url");
            // Without a voice URL the button is made invisible and keeps any click listener it
            // already had; with one, this adapter handles the tap in onClick.
            if (voice_url.equals("")) {
                holder.btn_play.setVisibility(View.INVISIBLE);
            } else {
                holder.btn_play.setVisibility(View.VISIBLE);
                holder.btn_play.setOnClickListener(this);
            }
            // If newData is shorter than data, this get throws, the catch below logs the exception
            // and the rest of this row is left unset.
            holder.btn_play.setImageResource(newData.get(position).isPaly() ? R.mipmap.icon_circle_play : R.mipmap.icon_circle_pause_s);
            String title = object.optString("title");
            holder.titleView.append(title);
            String user_name = object.optString("user_name");
            // 设置评论时间
            String time = object.optString("time");
            holder.timeView.setText(time);
            String follow = object.optString("view_count");
            String like = object.optString("like_count");
            // followView shows like_count and likeView shows view_count, matching the crossed
            // variable names above.
            holder.followView.setText(like);
            holder.likeView.setText(follow);
            String url = object.optString("image_url");
            String profile_image_url = object.optString("profile_image_url");
            ImageLoader.getInstance().displayImage(profile_image_url, holder.nameView, imageOptions);
            // The media frame stays visible when either an image or a voice clip exists; the image
            // view inside it is hidden when only the clip is present.
            if (url.equals("") && voice_url.equals("")) {
                holder.frameLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.frameLayout.setVisibility(View.VISIBLE);
            }
            if (url.equals("")) {
                holder.imageView.setVisibility(View.INVISIBLE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
            }
            String content = object.optString("content");
            holder.contentView.setText(content);
            ImageLoader.getInstance().displayImage(url, holder.imageView, imageOptions);
            // Updated on each bind so that a recycled row's click reports this row's JSON and the
            // listener set most recently.
            itemClick.setData(object);
            itemClick.setCallback(listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Builds charSequence for getView. Type 0 gives an empty sequence; other types give an img tag
     * whose src is a number that the ImageGetter parses as a drawable resource id and loads from
     * the context's resources. The bounds set there give each drawable its intrinsic size.
     */
    public void setHtml(String type) {
        if (type.equals("0")) {
            charSequence = "";
        } else {
            if ("1".equals(type)) {
                html = "<img src='2130903172'/>";
            } else if ("2".equals(type)) {
                html = "<img src='2130903178'/>";
            } else {
                html = "<img src='2130903179'/>";
            }
            imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = context.getResources().getDrawable(id);
                    //下面这一步必须要做，否则不会显示。
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            };
            charSequence = Html.fromHtml(html, imgGetter, null);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces data with a fresh array, copies the entries in through addDataSource and refreshes;
     * newData is not touched, so callers must keep it in step.
     */
    public void setDataSource(JSONArray json) {
        this.data = new JSONArray();
        addDataSource(json);
        this.notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, so later addDataSourceList calls also grow that list.
     */
    public void setDataSourceList(List<CircleListModel> data) {
        this.newData = data;
        this.notifyDataSetChanged();
    }

    public void addDataSourceList(List<CircleListModel> data) {
        this.newData.addAll(data);
        this.notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
    }

    /**
     * Appends each entry of the given array to data and returns data without refreshing the list;
     * setDataSource does the refresh when it uses this method.
     */
    public JSONArray addDataSource(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            data.put(array.optJSONObject(i));
        }

        return data;
    }

    /**
     * Holds one row's views, filled by ButterKnife.bind through the matching ViewBinder; each
     * inflated row gets one holder, which is reused when the row is recycled.
     */
    static class ViewHolder {
        @Bind(R.id.frame_layout)
        FrameLayout frameLayout;

        @Bind(R.id.image)
        ImageView imageView;

        @Bind(R.id.btn_play)
        ImageView btn_play;

        @Bind(R.id.txt_title)
        TextView titleView;

        @Bind(R.id.txt_content)
        TextView contentView;

        @Bind(R.id.userimage)
        ImageView nameView;

        @Bind(R.id.txt_time)
        TextView timeView;

        @Bind(R.id.txt_follow)
        TextView followView;

        @Bind(R.id.txt_like)
        TextView likeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemClickListener {
        void onClick(JSONObject json);
    }

    /**
     * Tap handler kept on each row view; setData and setCallback run on every bind, and onClick
     * passes the stored JSON to the stored listener.
     */
    static class OnItemClick implements View.OnClickListener {

        public CircleAdapter.OnItemClickListener listener;
        public JSONObject data;

        public void setData(JSONObject data) {
            this.data = data;
        }

        public void setCallback(CircleAdapter.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            CircleAdapter.OnItemClickListener tempListener = listener;
            JSONObject tempData = data;
            tempListener.onClick(tempData);
        }

    }

}
