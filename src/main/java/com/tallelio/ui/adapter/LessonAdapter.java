/*
 * Renders a chat message list for a ListView, choosing one of eight row layouts from each
 * message's type code and whether it was sent or received. getView maps the position to a view
 * type and hands off to a per-kind builder. The builder inflates a row or reuses a recycled one,
 * caches a holder and its click handlers in the row's tags, and fills in the content. getView then
 * sets the date header and send-state indicators for every row except recall rows. Each handler
 * stores the row position and the listener set through setOnChatItemClickListener, and forwards
 * taps to that listener.
 */
package com.tallelio.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.TalkActivity.OnChatItemClickListener;
import com.tallelio.util.AppUtil;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonAdapter extends BaseAdapter {

    public String studentAvatar;
    public String studentId;
    public String studentName;

    public String teacherAvatar;
    public String teacherName;
    public String teacherId;

    /**
     * Live backing list. getDataSource returns this same reference, so callers that change it
     * directly must call notifyDataSetChanged themselves.
     */
    protected List<MessageModel> data = new ArrayList<MessageModel>();//当下展示
    private final Context cxt;
    private OnChatItemClickListener listener;
    /**
     * Built once in the constructor and passed to every image load, so all image rows share the
     * same caching and placeholder settings.
     */
    DisplayImageOptions imageOptions;


    /**
     * The listener is only pushed into row handlers when a row is bound. Rows already on screen
     * keep the previous listener until they are rebound.
     */
    public void setOnChatItemClickListener(
            OnChatItemClickListener onChatItemClickListener) {
        this.listener = onChatItemClickListener;
    }

    public List<MessageModel> getDataSource() {
        return data;
    }

    /**
     * Adopts the caller's list without copying it, so later addDataSource calls add to that
     * caller-owned list. Passing null makes getCount throw.
     */
    public void setDataSource(List<MessageModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addDataSource(List<MessageModel> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addDataSource(MessageModel model) {
        this.data.add(model);
        notifyDataSetChanged();
    }

    /**
     * Only the context is required. It is used to inflate every row layout.
     */
    public LessonAdapter(Context cxt) {
        this.cxt = cxt;

        // Every placeholder slot uses the same error image. RGB_565 stores 2 bytes per pixel and
        // no alpha, which halves bitmap memory compared with ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.load_img_error) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.mipmap.load_img_error) // 设置图片加载期间显示的图片
                .showImageOnFail(R.mipmap.load_img_error) // 设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .build(); // 构建完成
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    /**
     * Returns a value in 0..7, which must stay below getViewTypeCount because the ListView
     * recycler buckets views by it. Example: a received image (type 1002, isSend false) gives 4. A
     * recall (1029) gives 7 whichever side sent it. Any unlisted type gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        MessageModel model = data.get(position);
        boolean isSend = model.isSend();
        // 1001 文字, 1002 图片, 1003 语音, 1029 撤回
        return model.type == 1001 ?
                (isSend ? 1 : 2) :
                (model.type == 1002 ? (isSend ? 3 : 4) :
                        (model.type == 1003 ? (isSend ? 5 : 6) :
                                (model.type == 1029 ? 7 : 0)
                        ));
    }

    @Override
    public int getViewTypeCount() {
        // One slot for each value getItemViewType can return, 0 through 7.
        return 8;
    }

    /**
     * Every builder must leave a ViewHolderBase subclass as the row's untagged tag, because that
     * tag is cast below. Every layout except the recall one must also contain the avatar, failure
     * icon, progress and date views, because they are dereferenced after the switch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageModel model = data.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                convertView = getViewHolderText(position, convertView, parent,
                        R.layout.item_talk_text_right);
                break;
            case 2:
                convertView = getViewHolderText(position, convertView, parent,
                        R.layout.item_talk_text_left);
                break;
            case 3:
                convertView = getViewHolderImage(position, convertView, parent,
                        R.layout.item_talk_image_right);
                break;
            case 4:
                convertView = getViewHolderImage(position, convertView, parent,
                        R.layout.item_talk_image_left);
                break;
            case 5:
                convertView = getViewHolderSound(position, convertView, parent,
                        R.layout.item_talk_sound_right);
                break;
            case 6:
                convertView = getViewHolderSound(position, convertView, parent,
                        R.layout.item_talk_sound_left);
                break;
            case 7:
                convertView = getViewHolderReCall(position, convertView, parent,
                        R.layout.item_talk_recall);
                break;
            // Type 0 and any unexpected value share the undefined layout, so a new message type
            // still renders something instead of crashing.
            case 0:
            default:
                convertView = getViewUnDefined(position, convertView, parent,
                        R.layout.item_talk_undefined);
                break;
        }
        ViewHolderBase mViewHolderBase = (ViewHolderBase) convertView
                .getTag();
        // created_at is read as epoch milliseconds. The text is always set, even when the header
        // ends up hidden.
        Date d = new Date(model.created_at);
        mViewHolderBase.tv_date.setText(StringUtil.friendly_time3(d));
        // Hidden by default. Position 0 never reaches the gap check below, so the first row never
        // shows a date.
        mViewHolderBase.tv_date.setVisibility(View.GONE);
        // The header appears when either the local or the other timestamp is more than 180000 ms
        // (3 minutes) after the previous row's. Example: previous created_at 1000000 and this one
        // 1200000 gives l2 = 200000, which is over the limit, so the date is shown.
        if (position > 0) {
            MessageModel beforeModel = data.get(position - 1);
            long l = model.local_create_at - beforeModel.local_create_at;
            long l2 = model.created_at - beforeModel.created_at;
            // 与上一条间隔超过3分钟才显示时间
            if (model.isSend()) {
                // A sent message in state 3 (progress showing) never gets a date header, even
                // after a long gap.
                if (model.state != 3) {
                    if (l > 180000L || l2 > 180000L) {
                        mViewHolderBase.tv_date.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (l > 180000L || l2 > 180000L) {
                    mViewHolderBase.tv_date.setVisibility(View.VISIBLE);
                }
            }
        }

        // Recall holders never fill img_avatar, img_sendfail or progress, so this guard keeps
        // those nulls from being dereferenced.
        if (type != 7) {// 非撤回消息才显示重试

            // Collapses the avatar width to 0 on every non-recall row, so avatars take no
            // horizontal space.
            mViewHolderBase.img_avatar.getLayoutParams().width = 0;
            OnReSendClick onReSend;
            // One OnReSendClick is created per row view and stored in a tag keyed by the failure
            // icon's id. On reuse it is fetched back and rebound with the current position and
            // listener.
            if (convertView.getTag(mViewHolderBase.img_sendfail.getId()) == null) {
                onReSend = new OnReSendClick();
                mViewHolderBase.img_sendfail.setOnClickListener(onReSend);
                convertView.setTag(mViewHolderBase.img_sendfail.getId(), onReSend);
            } else {
                onReSend = (OnReSendClick) convertView
                        .getTag(mViewHolderBase.img_sendfail.getId());
            }
            onReSend.setCallback(listener);
            onReSend.setPosition(position);

            // State 1 hides both indicators, 2 shows the failure icon and 3 shows the progress
            // bar. Any other state leaves whatever visibility the recycled view already had.
            switch (model.state) {
                case 1:
                    mViewHolderBase.progress.setVisibility(View.GONE);
                    mViewHolderBase.img_sendfail.setVisibility(View.GONE);
                    break;
                case 2:
                    mViewHolderBase.progress.setVisibility(View.GONE);
                    mViewHolderBase.img_sendfail.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mViewHolderBase.progress.setVisibility(View.VISIBLE);
                    mViewHolderBase.img_sendfail.setVisibility(View.GONE);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Builds a text-style holder for unknown types but sets no content, so the row shows only what
     * the layout itself defines. The line and translation fields stay null here.
     */
    public View getViewUnDefined(int position, View convertView,
                                 ViewGroup parent, int layout) {
        MessageModel model = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(cxt, layout, null);
            ViewHolderText mViewHolder = new ViewHolderText();
            mViewHolder.layout_content = (RelativeLayout) convertView
                    .findViewById(R.id.ly_sound);

            mViewHolder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.image);

            mViewHolder.img_sendfail = (ImageView) convertView
                    .findViewById(R.id.chat_item_fail);
            mViewHolder.progress = (ProgressBar) convertView
                    .findViewById(R.id.chat_item_progress);
            mViewHolder.tv_date = (TextView) convertView
                    .findViewById(R.id.chat_item_date);
            mViewHolder.tv_chatcontent = (TextView) convertView
                    .findViewById(R.id.chat_item_content_text);
            convertView.setTag(mViewHolder);
        } else {
            ViewHolderText mViewHolder = (ViewHolderText) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Message text goes through AppUtil.getTalkContent, then through emoji span conversion, and
     * ends in tv_chatcontent. An optional translation appears below a divider.
     */
    @TargetApi(11)
    public View getViewHolderText(int position, View convertView,
                                  ViewGroup parent, int layout) {
        MessageModel model = data.get(position);
        ViewHolderText mViewHolder;
        OnTextLongClick onTextLongClick;
        if (convertView == null) {
            convertView = View.inflate(cxt, layout, null);
            mViewHolder = new ViewHolderText();
            mViewHolder.layout_content = (RelativeLayout) convertView
                    .findViewById(R.id.ly_sound);

            mViewHolder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.image);

            mViewHolder.img_sendfail = (ImageView) convertView
                    .findViewById(R.id.chat_item_fail);
            mViewHolder.progress = (ProgressBar) convertView
                    .findViewById(R.id.chat_item_progress);
            mViewHolder.tv_date = (TextView) convertView
                    .findViewById(R.id.chat_item_date);
            mViewHolder.tv_chatcontent = (TextView) convertView
                    .findViewById(R.id.chat_item_content_text);
            mViewHolder.line = convertView.findViewById(R.id.line);
            mViewHolder.tv_chatcontent2 = (TextView) convertView
                    .findViewById(R.id.chat_item_content_text2);

            convertView.setTag(mViewHolder);
            // The long-click handler is stored in a tag keyed by the content view's id. That key
            // differs from the failure-icon key used in getView, so both handlers live side by
            // side on the same row.
            onTextLongClick = new OnTextLongClick();
            convertView.setTag(mViewHolder.tv_chatcontent.getId(), onTextLongClick);
            mViewHolder.tv_chatcontent.setOnLongClickListener(onTextLongClick);
        } else {
            mViewHolder = (ViewHolderText) convertView.getTag();
            onTextLongClick = (OnTextLongClick) convertView.getTag(mViewHolder.tv_chatcontent.getId());
        }

        String conten = AppUtil.getTalkContent(model.content, model.type).toString();

        Spannable span = InputHelper.displayEmoji(AppContext.resources(),
                conten);

        mViewHolder.tv_chatcontent.setText(span);

        // transVisible decides visibility each time, so a recycled row never keeps a translation
        // from another message.
        if (model.transVisible) {//显示翻译
            mViewHolder.line.setVisibility(View.VISIBLE);
            mViewHolder.tv_chatcontent2.setVisibility(View.VISIBLE);
            mViewHolder.tv_chatcontent2.setText(model.transText);
        } else {
            mViewHolder.line.setVisibility(View.GONE);
            mViewHolder.tv_chatcontent2.setVisibility(View.GONE);
        }

        // Rebound on every call because a recycled row may now show a different position.
        onTextLongClick.setPosition(position);
        onTextLongClick.setCallback(listener);

        return convertView;
    }

    /**
     * Expects content to be JSON with a "data" object holding image_width, image_height and
     * relative_url. The image is loaded at that size and set manually when ready.
     */
    public View getViewHolderImage(int position, View convertView,
                                   ViewGroup parent, int layout) {
        MessageModel model = data.get(position);
        ViewHolderImage mViewHolder;
        OnImageClick onImageClick;
        OnImageLongClick onImageLongClick;
        if (convertView == null) {
            convertView = View.inflate(cxt, layout, null);
            mViewHolder = new ViewHolderImage();
            mViewHolder.layout_content = (RelativeLayout) convertView
                    .findViewById(R.id.ly_sound);

            mViewHolder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.image);

            mViewHolder.img_sendfail = (ImageView) convertView
                    .findViewById(R.id.chat_item_fail);
            mViewHolder.progress = (ProgressBar) convertView
                    .findViewById(R.id.chat_item_progress);
            mViewHolder.tv_date = (TextView) convertView
                    .findViewById(R.id.chat_item_date);
            mViewHolder.iv_chatcontent = (ImageView) convertView
                    .findViewById(R.id.chat_item_content_image);

            // Both handlers are keyed off the ly_sound view's id, with +1000 for the long-click
            // one, to get two distinct tag keys. The layout must therefore contain ly_sound.
            onImageClick = new OnImageClick();
            convertView.setTag(mViewHolder.layout_content.getId(), onImageClick);
            mViewHolder.iv_chatcontent.setOnClickListener(onImageClick);

            onImageLongClick = new OnImageLongClick();
            mViewHolder.iv_chatcontent.setOnLongClickListener(onImageLongClick);

            convertView.setTag(mViewHolder.layout_content.getId() + 1000, onImageLongClick);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolderImage) convertView.getTag();
            onImageClick = (OnImageClick) convertView.getTag(mViewHolder.layout_content.getId());
            onImageLongClick = (OnImageLongClick) convertView.getTag(mViewHolder.layout_content.getId() + 1000);
        }

        JSONObject json;
        String url = "";
        try {
            // If "data" is missing, optJSONObject returns null and the next line throws. The catch
            // below absorbs it, url stays "", and the row keeps its handlers with an empty name.
            json = new JSONObject(model.content).optJSONObject("data");
            int w = json.optInt("image_width");
            int h = json.optInt("image_height");
            url = json.optString("relative_url");
            ImageSize mImageSize = new ImageSize(w, h);
            final ViewHolderImage finalHolder = mViewHolder;
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = ImageDownloader.Scheme.FILE.wrap(url);
            }
            // The bitmap is written into the holder when loading finishes, only if the row still
            // shows the same url. The previous image is replaced by the placeholder meanwhile.
            final String loadUrl = url;
            finalHolder.iv_chatcontent.setTag(loadUrl);
            finalHolder.iv_chatcontent.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().loadImage(url, mImageSize, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (loadUrl.equals(finalHolder.iv_chatcontent.getTag())) {
                        finalHolder.iv_chatcontent.setImageBitmap(loadedImage);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For a freshly inflated row that has not been laid out yet, the logged width and height
        // are 0.
        TLog.log("pos:" + position + " url:" + url + " " + mViewHolder.iv_chatcontent.getWidth() + "=" + mViewHolder.iv_chatcontent.getHeight());
        url = url.replaceAll("file://", "");
        onImageClick.setCallback(listener);
        onImageClick.setName(url);
        onImageClick.setPosition(position);
        onImageLongClick.setPosition(position);
        onImageLongClick.setCallback(listener);
        return convertView;
    }

    /**
     * Expects JSON content with a numeric "time". The bubble width grows with it, the value is
     * shown followed by a double quote, and the unread dot follows sound_unread.
     */
    public View getViewHolderSound(int position, View convertView,
                                   ViewGroup parent, int layout) {
        MessageModel model = data.get(position);
        ViewHolderSound mViewHolder;
        OnSoundClick onSoundclick;
        OnSoundLongClick onSoundLongClick;
        if (convertView == null) {
            convertView = View.inflate(cxt, layout, null);
            mViewHolder = new ViewHolderSound();
            mViewHolder.layout_content = (RelativeLayout) convertView
                    .findViewById(R.id.sound_view);

            mViewHolder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.image);

            mViewHolder.img_sendfail = (ImageView) convertView
                    .findViewById(R.id.chat_item_fail);
            mViewHolder.progress = (ProgressBar) convertView
                    .findViewById(R.id.chat_item_progress);
            mViewHolder.tv_date = (TextView) convertView
                    .findViewById(R.id.chat_item_date);
            mViewHolder.unreadView = (View) convertView
                    .findViewById(R.id.chat_item_unread);
            mViewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.sound_time);
            // Click and long-click handlers are attached to the whole sound bubble, not an inner
            // icon. They are keyed by its id and id+1000, as in the image rows.
            onSoundclick = new OnSoundClick();
            convertView.setTag(mViewHolder.layout_content.getId(), onSoundclick);
            mViewHolder.layout_content.setOnClickListener(onSoundclick);

            onSoundLongClick = new OnSoundLongClick();
            convertView.setTag(mViewHolder.layout_content.getId() + 1000, onSoundLongClick);
            mViewHolder.layout_content.setOnLongClickListener(onSoundLongClick);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolderSound) convertView.getTag();
            onSoundclick = (OnSoundClick) convertView.getTag(mViewHolder.layout_content.getId());
            onSoundLongClick = (OnSoundLongClick) convertView.getTag(mViewHolder.layout_content.getId() + 1000);
        }

        JSONObject json;
        try {
            json = new JSONObject(model.content);
            int time = json.optInt("time");
            mViewHolder.tv_time.setText(time + "\"");
            RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams) mViewHolder.layout_content
                    .getLayoutParams();
            // Width is 80 dp plus 3 dp per unit of time, capped at 200 dp. Example: time 10 gives
            // 110 dp, and any time of 40 or more hits the 200 dp cap.
            mLp.width = (int) TDevice.dpToPixel(80 + time * 3);
            mLp.width = Math.min(mLp.width,
                    (int) TDevice.dpToPixel(200));
            mViewHolder.layout_content.setLayoutParams(mLp);
            // These bindings and the unread flag sit inside the try, so a JSONException skips them
            // along with the width update.
            onSoundclick.setCallback(listener);
            onSoundclick.setPosition(position);

            onSoundLongClick.setCallback(listener);
            onSoundLongClick.setPosition(position);

            if (model.sound_unread) {//未读
                mViewHolder.unreadView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.unreadView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            TLog.log("json解析失败:" + model.getId() + " " + model.content);
        }
        return convertView;
    }

    /**
     * Recall rows only have a date and a text view. The wording depends on whether the local user
     * sent the recalled message.
     */
    public View getViewHolderReCall(int position, View convertView,
                                    ViewGroup parent, int layout) {
        MessageModel model = data.get(position);
        ViewHolderReCall mViewHolderBase;
        if (convertView == null) {
            convertView = View.inflate(cxt, layout, null);
            mViewHolderBase = new ViewHolderReCall();
            mViewHolderBase.tv_date = (TextView) convertView
                    .findViewById(R.id.chat_item_date);
            mViewHolderBase.tv_chatcontent = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            convertView.setTag(mViewHolderBase);
        } else {

            mViewHolderBase = (ViewHolderReCall) convertView
                    .getTag();
        }
        if (model.isSend()) {
            mViewHolderBase.tv_chatcontent.setText("你撤回了一条消息");
        } else {
            mViewHolderBase.tv_chatcontent.setText("对方撤回了一条消息");
        }
        return convertView;
    }

    /**
     * Views that getView reads after the type-specific builder returns. Subclasses add the fields
     * each row kind needs.
     */
    static class ViewHolderBase {
        ImageView img_avatar, img_sendfail;
        ViewGroup layout_content;
        ProgressBar progress;
        TextView tv_date;

    }

    static class ViewHolderText extends ViewHolderBase {
        TextView tv_chatcontent, tv_chatcontent2;
        View line;
    }

    static class ViewHolderImage extends ViewHolderBase {
        ImageView iv_chatcontent;

    }

    static class ViewHolderSound extends ViewHolderBase {
        TextView tv_time;
        View unreadView;
        ImageView iv_sound_icon;

    }

    static class ViewHolderReCall extends ViewHolderBase {
        TextView tv_chatcontent;

    }

    /**
     * A single instance is created per row view and reused. position and listener are overwritten
     * on every bind, so a tap always reports the row's current position. The base onClick does
     * nothing; subclasses forward the tap.
     */
    static class OnChatBaseClick implements OnClickListener {
        public int position;
        public OnChatItemClickListener listener;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setCallback(OnChatItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Fires from the failure icon and does nothing if no listener was set.
     */
    static class OnReSendClick extends OnChatBaseClick {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onReSendClick(v, position);
        }

    }

    /**
     * Returning true consumes the long press, so the image's click handler does not also fire.
     */
    static class OnImageLongClick implements OnLongClickListener {
        public int position;
        public OnChatItemClickListener listener;

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onImageLongClick(v, position);
            return true;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setCallback(OnChatItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Attached to the message text. It returns true so the long press is consumed.
     */
    static class OnTextLongClick implements OnLongClickListener {
        public int position;
        public OnChatItemClickListener listener;

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onTextLongClick(v, position);
            return true;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setCallback(OnChatItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Inner class that redeclares position and listener, hiding the parent's fields. Its
     * overridden setters write these copies, which are the ones onLongClick reads.
     */
    public class OnSoundLongClick extends OnTextLongClick {
        public int position;
        public OnChatItemClickListener listener;

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onSoundLongClick(v, position);
            return true;
        }

        @Override
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void setCallback(OnChatItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Attached to the whole sound bubble, not just an icon.
     */
    static class OnSoundClick extends OnChatBaseClick {

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onSoundClick(v, position);
        }

    }


    /**
     * Carries the image location alongside the position: a plain local path or a remote url,
     * already stripped of the file scheme.
     */
    static class OnImageClick extends OnChatBaseClick {

        String name;

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onImageClick(v, position, name);

        }

    }

}
