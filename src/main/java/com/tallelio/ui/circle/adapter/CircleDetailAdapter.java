/*
 * Backs the reply list of a circle detail page from a JSONArray of top-level reply objects, each
 * of which may carry a children array of nested replies. getView binds one top-level reply per row
 * and rebuilds its nested replies as child views produced by the holder's
 * CircleDetailItemInItemAdapter. addReplyModel turns a newly posted ReplyModel into the same JSON
 * shape and inserts it at the head of either data or a parent's children. Taps on the like button,
 * the row container and each nested reply go through OnItemBaseClick subclasses, which call the
 * CircleDetailActivity.OnItemClickListener with the row position and, for nested replies, a child
 * index.
 */
package com.tallelio.ui.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.model.ReplyModel;
import com.tallelio.ui.widget.SoundMessageView;
import com.tallelio.ui.widget.swipelistview.BaseSwipListAdapter;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailAdapter extends BaseSwipListAdapter {

    private CircleDetailActivity.OnItemClickListener listener;

    private LayoutInflater mInflater;

    protected JSONArray data = new JSONArray();
    private Context ctx;
    DisplayImageOptions options;

    public void setOnItemClickListener(
            CircleDetailActivity.OnItemClickListener l) {
        this.listener = l;
    }

    public CircleDetailAdapter(Context context) {
        this.ctx = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every placeholder case (loading, empty URI, failure) shows icon_head, so a recycled row
        // shows that icon rather than the previous avatar while a new one loads.
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .showImageOnLoading(R.mipmap.icon_head)
                .showImageOnFail(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Keeps the caller's array itself, so appends through addDataSource also change that array.
     */
    public void setDataSource(JSONArray list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public void addDataSource(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            this.data.put(obj);
        }
        notifyDataSetChanged();
    }

    /**
     * Level 1 builds a new top-level reply and rebuilds data with it first, e.g. [A, B] becomes
     * [new, A, B]. Any other level treats model.parentIndex as an index into data and puts the
     * reply at the head of that entry's children array, creating the array when it is missing;
     * parentIndex must point at an existing entry. The keys written are the ones getView reads
     * back.
     */
    public void addReplyModel(ReplyModel model) {
        JSONObject json = new JSONObject();
        try {
            if (model.level == 1) {
                json.put("id", model.replyId);
                json.put("level", model.level);
                json.put("replierId", model.uid);
                json.put("replierName", model.replierName);
                json.put("replierUrl", model.replierUrl);
                json.put("targetId", model.parentUserId);
                json.put("targetName", model.targetName);
                json.put("time", model.time);
                json.put("like_count", model.likeCount);
                json.put("voiceUrl", model.soundPath);
                json.put("voiceTime", model.soundTime);

                json.put("comment", model.comment);
                json.put("is_like", model.isLike);

                JSONArray array = new JSONArray();
                array.put(json);
                // Copies the existing entries after the new one, which is how the new reply ends
                // up first.
                for (int i = 0; i < this.data.length(); i++) {
                    JSONObject obj = this.data.optJSONObject(i);
                    array.put(obj);
                }
                this.data = array;
            } else {
                json = this.data.optJSONObject(model.parentIndex);
                if (!json.has("children"))
                    json.put("children", new JSONArray());

                JSONArray children = json.optJSONArray("children");

                JSONObject obj = new JSONObject();
                obj.put("id", model.replyId);
                obj.put("level", model.level);
                obj.put("replierId", model.uid);
                obj.put("replierName", model.replierName);
                obj.put("replierUrl", model.replierUrl);
                obj.put("targetId", model.parentUserId);
                obj.put("targetName", model.targetName);
                obj.put("time", model.time);
                obj.put("like_count", model.likeCount);
                obj.put("voiceUrl", model.soundPath);
                obj.put("voiceTime", model.soundTime);

                obj.put("comment", model.comment);
                obj.put("is_like", model.isLike);


                // newest reply goes first
                if (children.length() == 0) {
                    // An empty children array takes the reply directly; otherwise a new array with
                    // the reply first replaces the old one under children.
                    children.put(obj);
                } else {
                    JSONArray array = new JSONArray();
                    array.put(obj);
                    for (int i = 0; i < children.length(); i++) {
                        JSONObject o = children.optJSONObject(i);
                        array.put(o);
                    }
                    json.put("children", array);
                }
            }

            // Runs only when every put above succeeded; a JSONException is logged instead.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONArray getDataSource() {
        return data;
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    /**
     * Returns null for a position outside data or an entry that is not an object.
     */
    @Override
    public Object getItem(int position) {
        return this.data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        OnItemLikeClick linkClick;
        OnItemCommentClick commentClick;

        // The like and comment handlers are stored as view tags keyed by their own widget ids, so
        // a recycled row reuses them and only their position and listener change per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_circle_deatils, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
            linkClick = new OnItemLikeClick();
            holder.likeBtn.setOnClickListener(linkClick);
            convertView.setTag(holder.likeBtn.getId(), linkClick);

            commentClick = new OnItemCommentClick();
            holder.mContainerLayout.setOnClickListener(commentClick);
            convertView.setTag(holder.mContainerLayout.getId(), commentClick);

        } else {
            holder = (ViewHolder) convertView.getTag();
            linkClick = (OnItemLikeClick) convertView.getTag(holder.likeBtn
                    .getId());
            commentClick = (OnItemCommentClick) convertView.getTag(holder.mContainerLayout
                    .getId());
        }

        JSONObject json = this.data.optJSONObject(position);

        ImageLoader.getInstance().displayImage(json.optString("replierUrl"), holder.imageView, options);
        holder.nameView.setText(json.optString("replierName"));
        holder.timeView.setText(json.optString("time"));
        String comment = json.optString("comment");
        // The comment passes through AppUtil.getTalkContent and then gets emoji spans; the text
        // view is hidden both for an empty comment and when that processing leaves nothing.
        if (!"".equals(comment)) {
            String content = AppUtil.getTalkContent(comment, 1001);
            Spannable sb = InputHelper.displayEmoji(AppContext.resources(),
                    content);
            holder.contentView.setText(sb);
            if (content.length() == 0) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        // A missing like_count reads as 0 and shows an empty label rather than 0.
        int count = json.optInt("like_count");
        if (count == 0) {
            holder.likeBtn.setText("");
        } else {
            holder.likeBtn.setText(count + "");
        }

        // An is_like of 0, or a missing one, shows the button unchecked in color14; any other
        // value shows it checked in color2.
        if (json.optInt("is_like") == 0) {
            holder.likeBtn.setChecked(false);
            holder.likeBtn.setTextColor(AppContext.resources().getColor(
                    R.color.color14));
        } else {
            holder.likeBtn.setChecked(true);
            holder.likeBtn.setTextColor(AppContext.resources().getColor(
                    R.color.color2));
        }

        String voiceUrl = json.optString("voiceUrl");
        int soundTime = json.optInt("voiceTime");

        // Time and path are set even for an empty URL, so a recycled view drops the previous row's
        // clip before it is hidden.
        holder.soundView.setTime(soundTime);
        holder.soundView.setPath(voiceUrl);
        if (TextUtils.isEmpty(voiceUrl)) {
            holder.soundView.setVisibility(View.GONE);
        } else {
            holder.soundView.setVisibility(View.VISIBLE);
        }

        JSONArray children = json.optJSONArray("children");

        // Cleared on every bind because a recycled row would otherwise keep the previous row's
        // nested replies.
        holder.replyLayout.removeAllViews();

        if (children != null && children.length() > 0) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.childAdapter.setDataSource(children);
            for (int i = 0; i < children.length(); i++) {
                // Each nested reply gets a new view from the child adapter, with no recycling,
                // after setDataSource has given the child adapter this row's children.
                View childView = holder.childAdapter.getView(i, null, null);
                holder.replyLayout.addView(childView);
                OnItemReplyClick replyClick = new OnItemReplyClick();
                replyClick.setPosition(position);
                replyClick.setCallback(this.listener);
                // The reported index counts from the end of children: with three children, the
                // view at i = 0 reports 2 and the view at i = 2 reports 0.
                replyClick.setChildPosition(children.length() - 1 - i);
                childView.setOnClickListener(replyClick);
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // Updated on each bind so that taps on a recycled row report its current position and the
        // listener set most recently.
        commentClick.setPosition(position);
        commentClick.setCallback(this.listener);
        linkClick.setPosition(position);
        linkClick.setCallback(this.listener);

        return convertView;
    }

    /**
     * Each inflated row gets one holder; its child adapter is created once here and refilled for
     * every row the holder later shows.
     */
    static class ViewHolder {
        @Bind(R.id.container_layout)
        View mContainerLayout;
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_time)
        TextView timeView;
        @Bind(R.id.txt_content)
        TextView contentView;
        @Bind(R.id.reply_layout)
        LinearLayout replyLayout;
        @Bind(R.id.ly_sound)
        SoundMessageView soundView;
        @Bind(R.id.btn_like)
        CheckBox likeBtn;

        CircleDetailItemInItemAdapter childAdapter;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            childAdapter = new CircleDetailItemInItemAdapter(view.getContext());
        }
    }

    /**
     * A tap on the like button reports the row position to onLikeClick.
     */
    static class OnItemLikeClick extends OnItemBaseClick {

        @Override
        public void onClick(View v) {
            listener.onLikeClick(v, this.position);
        }
    }

    /**
     * A tap anywhere on container_layout reports the row position to onCommentClick.
     */
    static class OnItemCommentClick extends OnItemBaseClick {

        @Override
        public void onClick(View v) {
            listener.onCommentClick(v, this.position);
        }
    }

    /**
     * A tap on a nested reply reports the parent row position and the reversed child index set in
     * getView.
     */
    static class OnItemReplyClick extends OnItemBaseClick {

        public int childPosition;

        public void setChildPosition(int value) {
            this.childPosition = value;
        }

        @Override
        public void onClick(View v) {
            listener.onReplyClick(v, position, this.childPosition);
        }
    }

    static class OnItemSoundClick extends OnItemBaseClick {

        @Override
        public void onClick(View v) {
            listener.onSoundClick(v, position);
        }
    }

    /**
     * Shared state for the row tap handlers; its own onClick does nothing, so each subclass
     * overrides it to call its own listener method.
     */
    static class OnItemBaseClick implements View.OnClickListener {

        public CircleDetailActivity.OnItemClickListener listener;
        public int position;

        public void setPosition(int pos) {
            this.position = pos;
        }

        public void setCallback(CircleDetailActivity.OnItemClickListener l) {
            this.listener = l;
        }

        @Override
        public void onClick(View v) {

        }
    }

}
