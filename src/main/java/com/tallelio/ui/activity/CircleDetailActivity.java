/*
 * Shows one circle topic: a header with author, title, text, photo and a main voice clip, above a
 * paged list of follow recordings, with likes for the topic and each follow, recording and
 * publishing of a follow reply, and sharing to WeChat. init reads topic_id and user_id from the
 * intent. initView builds the header and listeners and calls requestData, whose shared listHandler
 * fills the header and replaces the list for page 0 and appends rows after that. One Timer runs
 * TimerTasks that count seconds for the main clip, the recording and its replay, posting to
 * Handlers that update views on the main thread.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.czt.mp3recorder.MP3Recorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.rtmp.player.MP3Player;
import com.tallelio.ui.adapter.CircleDetailAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.BadgeView;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener (onRefresh) and load-more listener (loadMore). Both
 * drive the page field and then call requestData.
 */
public class CircleDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listview)
    LoadMoreListView listView;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    @Bind(R.id.view_record)
    View recordView;

    @Bind(R.id.view_follow)
    View followView;

    @Bind(R.id.view_play)
    View playView;

    /**
     * Checked while a follow recording is in progress. onRecord sets it, and so does
     * recordFollowHandler when the length cap is reached.
     */
    @Bind(R.id.txt_record)
    ToggleButton txtRecord;

    @Bind(R.id.btn_close_record)
    ImageView btnCloseRecord;

    @Bind(R.id.txt_record_time)
    TextView recordTimeView;

    /**
     * Checked while the local follow recording is replaying through followRecordPlay, unchecked
     * when paused or finished.
     */
    @Bind(R.id.txt_follow_play)
    ToggleButton txtFollowPlay;

    @Bind(R.id.txt_follow_play_time)
    TextView txtFollowPlayTimeView;

    /**
     * Like checkbox for the topic itself. updateLink sets its checked state from is_like and its
     * badge from like_count after every server answer.
     */
    @Bind(R.id.title_bar_right_imageview2)
    CheckBox rightView2;

    /**
     * Not bound by ButterKnife. initView looks it up in the title bar and shows the share icon.
     * Its click goes to onShare through the binder.
     */
    ImageView rightView1;


    CircleDetailAdapter adapter;
    TextView nameView;
    TextView timeView;
    TextView titleView;
    TextView contentView;
    ImageView imageView;
    ImageView photoView;

    /**
     * Player for the topic's main clip at voice_url. null means no clip is loaded, and the next
     * tap on btnPlay creates and prepares a new player.
     */
    MediaPlayer mediaPlayer;

    /**
     * Plays follow rows from the list. The main-clip, recording and replay paths stop it first so
     * that two sounds do not overlap.
     */
    MP3Player soundPlayer;

    ImageView btnPlay;

    /**
     * Main-clip position and length in whole seconds. playSoundTask advances the position once per
     * second, and profile_play_pause makes it stop counting while the clip is paused.
     */
    int profile_play_total_time = 0;
    int profile_play_time = 0;
    boolean profile_play_pause = false;
    BadgeView likeBadge;

    /**
     * record_follow_time counts seconds recorded. When recording ends it is copied to
     * follow_play_total_time, which bounds playFollowTask and is sent with the upload as the clip
     * length.
     */
    int record_follow_time = 0;
    int follow_play_total_time = 0;
    int follow_play_time = 0;
    boolean follow_play_pause = false;
    ProgressBar playProgress;
    TextView followCountView;
    TextView playTotalTimeView;
    TextView playTimeView;

    /**
     * topic_id and user_id come from the intent. The rest are filled by the page-0 response.
     * sharelink stays empty until that response arrives, and onShare checks for that.
     */
    String topic_id = "";
    String user_id = "";
    String user_name = "";
    String time = "";
    String voice_url = "";
    String image_url = "";
    String sharelink = "";
    String profile_image_url="";
    String title = "";
    String content = "";
    /**
     * A value above zero means the current user likes the topic. updateLink reads it to set
     * rightView2.
     */
    int is_like = 0;
    int like_count = 0;
    MP3Recorder followRecord;
    /**
     * Bare name of the current follow recording under AppConfig.DEFAULT_SAVE_AUDIO_PATH.
     * Recording, replay, delete and upload all rebuild the path from it, so it must be set by
     * onRecord before the others run.
     */
    String recordFileName = "";
    /**
     * Replays the local recording. It is set back to null on completion so that the next tap
     * prepares it afresh.
     */
    MediaPlayer followRecordPlay;
    String currentPlayUrl = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_detail;
    }

    private IWXAPI api;

    /**
     * The starting intent must carry extras. topic_id keys every request made here, and user_id
     * feeds the profile link until the page-0 response replaces it.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        AppUtil.umengEvent(aty,"umeng_follow_detail");
        soundPlayer = new MP3Player();
        // onShare uses api to check that the WeChat client is installed before offering the share
        // dialog.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        Bundle bundle = getIntent().getExtras();
        topic_id = bundle.getString("topic_id");
        user_id = bundle.getString("user_id");
    }

    /**
     * Zero-based page of follow rows. Page 0 also refills the header, loadMore advances it,
     * onRefresh resets it, and a failed load rolls it back.
     */
    private int page = 0;

    @Override
    protected void initView() {
        initActionBar();
        rightView1 = (ImageView) titleBarView.findViewById(R.id.title_bar_right_imageview1);
        rightView1.setImageResource(R.mipmap.card_share_it);
        // The badge is attached to rightView2 and shows the topic's like count. updateLink hides
        // it when the count is zero.
        likeBadge = new BadgeView(aty);
        likeBadge.setTargetView(rightView2);
        likeBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        likeBadge.setBadgeMargin((int) TDevice.dpToPixel(7), 0, 0, 0);
        rightView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("圈子点赞");
                // The CheckBox has already toggled when onClick runs, so isChecked is the state
                // the user asks for: checked means like and unchecked means unlike.
                final CheckBox box = (CheckBox) v;
                if (!AppContext.isLogin()) {
                    // Not logged in: the toggle is undone locally and the login screen opens. No
                    // request is sent.
                    box.setChecked(false);
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    try {
                        if (box.isChecked()) {
                            // The fourth argument is 1 for the topic here and 2 for a follow row
                            // in onLikeClick. The box is disabled from onStart to onFinish so that
                            // taps cannot overlap.
                            HttpApi.circle.like(aty, AppContext.getUid(), topic_id, 1, new ApiJsonResponse(){

                                @Override
                                public void onStart() {
                                    box.setEnabled(false);
                                }

                                @Override
                                public void onFinish() {
                                    box.setEnabled(true);
                                }

                                // is_like and like_count are unchanged on failure, so updateLink
                                // puts the checkbox back to the state the server last confirmed.
                                @Override
                                public void onApiFailure(int code, String msg) {
                                    showToast(msg);
                                    updateLink();
                                }

                                @Override
                                public void onApiSuccess(JSONArray response) {
                                    // The local count is adjusted only after the server accepts
                                    // the like, then mirrored into the badge and checkbox.
                                    is_like=1;
                                    like_count++;
                                    updateLink();
                                }
                            });
                        } else {
                            HttpApi.circle.deleteLike(aty, AppContext.getUid(), topic_id, 1, new ApiJsonResponse(){

                                @Override
                                public void onStart() {
                                    box.setEnabled(false);
                                }
                                @Override
                                public void onFinish() {
                                    box.setEnabled(true);
                                }

                                @Override
                                public void onApiFailure(int code, String msg) {
                                    showToast(msg);
                                    updateLink();
                                }

                                @Override
                                public void onApiSuccess(JSONArray response) {
                                    is_like=0;
                                    like_count--;
                                    updateLink();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //添加头部
        View headerView = LayoutInflater.from(aty).inflate(R.layout.item_circle_deatil_header, null);
        // The header is not selectable, so list item positions start after it.
        listView.addHeaderView(headerView, null, false);
        nameView = (TextView) headerView.findViewById(R.id.txt_name);
        timeView = (TextView) headerView.findViewById(R.id.txt_time);
        titleView = (TextView) headerView.findViewById(R.id.txt_title);
        contentView = (TextView) headerView.findViewById(R.id.txt_content);
        imageView = (ImageView) headerView.findViewById(R.id.image);
        photoView = (ImageView) headerView.findViewById(R.id.photo);
        followCountView = (TextView) headerView.findViewById(R.id.txt_follow_count);
        playTimeView = (TextView) headerView.findViewById(R.id.txt_play_time);
        playTotalTimeView = (TextView) headerView.findViewById(R.id.play_total_time);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // image_url is empty until page 0 loads. Tapping the photo before that does
                // nothing.
                if(!"".equals(image_url)) {
                    Intent intent = new Intent(aty, ImageBowerActivity.class);
                    String[] url = { image_url };
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
        btnPlay = (ImageView) headerView.findViewById(R.id.btn_play);
        playProgress = (ProgressBar) headerView.findViewById(R.id.progress_play);
        // A single button drives the main clip's player through three states. With no player it
        // creates and prepares one. With a playing player it pauses. With a paused player it
        // resumes.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local playback is refused while a real-time voice call is active.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                } else {
                    // A follow row that is playing is stopped so that it does not overlap the main
                    // clip.
                    if (soundPlayer.isPlaying()) {
                        soundPlayer.stopPlay();
                    }
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        btnPlay.setImageResource(R.mipmap.btn_translation_broadcast);
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(voice_url);
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                // Counter, progress bar and time text are reset only once the data
                                // is ready. The timer starts together with playback so that the
                                // seconds stay in step with the audio.
                                public void onPrepared(MediaPlayer player) {
                                    profile_play_time = 0;
                                    playProgress.setProgress(0);
                                    playTimeView.setText("00:00");
                                    startProfileSoundTask();
                                    player.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The player is dropped on completion, so the next tap takes
                                    // the null branch and prepares the clip from the start.
                                    mediaPlayer = null;
                                    stopProfileSoundTask();
                                    btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // setDataSource failed, so the half-built player is released and the
                            // button returns to its idle image. The next tap will try again.
                            mediaPlayer.release();
                            mediaPlayer = null;
                            btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);
                        }
                    } else if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // The pause flag stops playSoundTask counting while the clip is paused.
                        // Without it, the progress bar would keep advancing.
                        profile_play_pause = true;
                        btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);
                    } else {
                        btnPlay.setImageResource(R.mipmap.btn_translation_broadcast);
                        profile_play_pause = false;
                        mediaPlayer.start();
                    }
                }
            }
        });
        // Opens the author's circle with user_id, user_name and profile_image_url. Before page 0
        // loads these hold the intent's user_id and empty strings.
        headerView.findViewById(R.id.view_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(aty,FriendCircleActivity.class);
                intent.putExtra("uid",user_id);
                intent.putExtra("username",user_name);
                intent.putExtra("head",profile_image_url);
                startActivity(intent);
            }
        });
        adapter = new CircleDetailAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSoundClick(View view, int position) {
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                } else {
                    TLog.log("点击播放跟读声音");
                    // A playing main clip is paused through the same flag and image used by
                    // btnPlay, so a later tap on btnPlay resumes it.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            profile_play_pause = true;
                            btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);
                        }
                    }
                    JSONArray array = adapter.getDataSource();
                    JSONObject json = array.optJSONObject(position);
                    String voice = json.optString("follow_voiceUrl");
                    // Starts playback when nothing is playing or the tapped URL is not the one
                    // playing. A second tap on the same row while it plays stops it instead.
                    if (!soundPlayer.isPlaying() || !voice.endsWith(soundPlayer.getPlayName())) {
                        // The tapped row's sound icon becomes an animation drawable that
                        // soundPlayer runs while that row plays.
                        ImageView imageView = (ImageView) view.findViewById(R.id.chat_item_sound_icon);
                        imageView.setImageResource(R.drawable.sound_left_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        currentPlayUrl = voice;
                        soundPlayer.startPlay(voice, animationDrawable);
                    } else {
                        soundPlayer.stopPlay();
                    }
                }
            }

            @Override
            public void onLikeClick(View view, final int position) {
                // The follow row's JSON object is edited in place, so notifyDataSetChanged redraws
                // the row from the changed values.
                final JSONObject jsonObject = adapter.getDataSource().optJSONObject(position);
                final String followId = jsonObject.optString("follow_id");
                final CheckBox box = (CheckBox) view;
                if (!AppContext.isLogin()) {
                    box.setChecked(false);
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    try {
                        // The box stays disabled until onFinish of the request, so at most one
                        // request per row is in flight from this box.
                        box.setEnabled(false);
                        // The row is updated before the request is sent. On failure the change is
                        // undone, restoring the like flag and checkbox and reversing the count.
                        if (box.isChecked()) {
                            // A floating "+1" label is added to the row's parent container and
                            // moves up from -10 to -80 pixels over one second.
                            final TextView textView = new TextView(aty);
                            textView.setText("+1");
                            textView.setTextColor(AppContext.resources().getColor(R.color.color2));
                            textView.setTextSize(18);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            textView.setLayoutParams(params);
                            TranslateAnimation tAnim = new TranslateAnimation(0, 0, -10, -80);
                            ((ViewGroup) view.getParent()).addView(textView);
                            tAnim.setDuration(1 * 1000);
                            tAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ((ViewGroup) textView.getParent()).removeView(textView);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            textView.startAnimation(tAnim);

                            TLog.log("点击赞");
                            jsonObject.put("is_like", 1);
                            // like_count is stored as a string. optInt parses it, so "4" becomes 4
                            // and is written back as "5".
                            int count = jsonObject.optInt("like_count");
                            jsonObject.put("like_count", "" + (count + 1));
                            adapter.notifyDataSetChanged();
                            HttpApi.circle.like(aty, AppContext.getUid(), followId, 2, new ApiJsonResponse(){

                                @Override
                                public void onFinish() {
                                    box.setEnabled(true);
                                }

                                @Override
                                public void onApiFailure(int code, String msg) {
                                    showToast(msg);
                                    try {
                                        jsonObject.put("is_like", 0);
                                        box.setChecked(false);
                                        int count = jsonObject.optInt("like_count");
                                        // The count is floored at zero, so a stored "0" stays "0"
                                        // instead of becoming "-1".
                                        jsonObject.put("like_count", "" + Math.max(count - 1, 0));
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            TLog.log("取消赞");
                            // Unlike takes the same optimistic path. The row is changed first, and
                            // onApiFailure re-checks the box and adds the count back.
                            jsonObject.put("is_like", 0);
                            int count = jsonObject.optInt("like_count");
                            jsonObject.put("like_count", "" + Math.max(count - 1, 0));
                            adapter.notifyDataSetChanged();
                            HttpApi.circle.deleteLike(aty, AppContext.getUid(), followId, 2, new ApiJsonResponse(){

                                @Override
                                public void onFinish() {
                                    box.setEnabled(true);
                                }

                                @Override
                                public void onApiFailure(int code, String msg) {
                                    showToast(msg);
                                    try {
                                        jsonObject.put("is_like", 1);
                                        box.setChecked(true);
                                        int count = jsonObject.optInt("like_count");
                                        jsonObject.put("like_count", "" + (count + 1));
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Tapping the error layout changes its state and sends the same request again for the
        // current page.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        // loadMore and onRefresh both go through requestData with the shared listHandler. The
        // first page is requested right away.
        listView.setLoadMoreListen(this);
        swRefreshLayout.setOnRefreshListener(this);
        requestData();
    }

    /**
     * Row callbacks for CircleDetailAdapter: a tap on a row's sound control or its like checkbox,
     * with the row's position in the adapter's data.
     */
    public interface OnItemClickListener {
        public void onSoundClick(View view, int position);

        public void onLikeClick(View view, int position);
    }

    /**
     * Mirrors is_like and like_count into the badge and checkbox. The badge is shown only for
     * counts above zero, for example 0 hides it and 3 shows "3".
     */
    public void updateLink(){
        likeBadge.setText(""+like_count);
        if(like_count>0){
            likeBadge.setVisibility(View.VISIBLE);
        }else{
            likeBadge.setVisibility(View.GONE);
        }
        if(is_like>0){
            rightView2.setChecked(true);
        }else{
            rightView2.setChecked(false);
        }
    }

    /**
     * The current value of page selects the page, and listHandler decides between replacing and
     * appending from that same field, so page must not change while a request is pending.
     */
    public void requestData() {
        HttpApi.circle.show(aty, AppContext.getUid(), topic_id, page, listHandler);
    }

    /**
     * One handler object serves every page request. Its behaviour depends on the page value at the
     * time the answer arrives.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse(){

        @Override
        public void onFinish() {
            swRefreshLayout.setVisibility(View.VISIBLE);
            swRefreshLayout.setRefreshing(false);
            listView.onLoadComplete();
        }

        @Override
        public void onApiFailure(int code, String msg) {
            // The error layout is shown only when no rows have been loaded. A failure while rows
            // are already on screen gives just a toast.
            if (adapter.getDataSource().length() == 0) {
                mErrorLayout.setErrorType(1);
            }
            showToast(msg);
            // Undoes the increment from loadMore, so the next load-more asks for the same page
            // again.
            if (page > 0) {
                page--;
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            try{
                swRefreshLayout.setEnabled(true);
                JSONArray array=response.optJSONArray("follow");
                // Page 0 rebuilds the header and topic state from the response and replaces the
                // list. Later pages only append follow rows.
                if (page == 0) {
                    user_id = response.optString("user_id");
                    user_name = response.optString("user_name");
                    nameView.setText(user_name);
                    String time = response.optString("time");
                    timeView.setText(time);
                    followCountView.setText(response.optString("follow_count"));
                    profile_image_url=response.optString("profile_image_url");
                    sharelink = response.optString("sharelink");
                    is_like = response.optInt("is_like");
                    like_count = response.optInt("like_count");
                    updateLink();
                    title = response.optString("title");
                    titleView.setText(title);
                    content = response.optString("content");
                    contentView.setText(content);
                    // The author avatar goes into imageView with the head icon as placeholder and
                    // fallback. The topic photo below uses no placeholder.
                    ImageLoader.getInstance()
                            .displayImage(
                                    profile_image_url,
                                    imageView,
                                    new DisplayImageOptions.Builder()
                                            .showStubImage(R.mipmap.icon_head)
                                            .showImageForEmptyUri(R.mipmap.icon_head)
                                            .showImageOnLoading(R.mipmap.icon_head)
                                            .showImageOnFail(R.mipmap.icon_head)
                                            .showImageForEmptyUri(R.mipmap.icon_head)
                                            .cacheInMemory(true).cacheOnDisk(true)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .resetViewBeforeLoading(true).build());
                    image_url = response.optString("image_url");
                    ImageLoader.getInstance()
                            .displayImage(
                                    image_url,
                                    photoView,
                                    new DisplayImageOptions.Builder()
                                            .cacheInMemory(true).cacheOnDisk(true)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .resetViewBeforeLoading(true).build());

                    profile_play_total_time = response.optInt("voice_time");
                    // voice_time is in seconds. mm:ss covers under an hour, e.g. 75 gives 01:15.
                    Date date = new Date(profile_play_total_time * 1000);
                    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String timeText = sf.format(date);
                    playTotalTimeView.setText(timeText);
                    voice_url = response.optString("voice_url");
                    // The progress bar's maximum equals the clip length in seconds, so setProgress
                    // with the elapsed seconds fills it proportionally, for example 30 of 120 is a
                    // quarter.
                    playProgress.setMax(profile_play_total_time);
                    // Replaces all rows, so a refresh drops pages loaded before.
                    adapter.setDataSource(array);
                }else{
                    listView.onLoadComplete();
                    // An empty page ends paging. The load-more listener is removed until onRefresh
                    // attaches it again.
                    if (array.length() != 0) {
                        adapter.addDataSource(array);
                    } else {
                        //到底部了
                        showToast("没有更多了");
                        listView.setLoadMoreListen(null);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Runs even when parsing throws, so the error layout leaves its loading state
                // after every successful reply.
                mErrorLayout.setErrorType(4);
            }
        }
    };


    @Override
    public void loadMore() {
        // page is advanced before the request; a failed load-more rolls it back in listHandler.
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        page = 0;
        listView.setLoadMoreListen(this);
        requestData();
    }

    /**
     * Returns from the record panel to the follow panel.
     */
    public void onCloseRecord(View v) {
        recordView.setVisibility(View.GONE);
        followView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the record panel only outside a voice call and for a logged-in user. Otherwise it
     * shows a toast or the login screen.
     */
    public void onFollow(View v) {
        if (AppContext.isRealAudio()) {
            showToast("实时语音通话中，请挂断后播放");
        } else if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            recordView.setVisibility(View.VISIBLE);
            followView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all three counting tasks, so they run one after another on a single background
     * thread.
     */
    Timer timer=new Timer();
    /**
     * Created on the main thread with the activity, so TimerTask messages are handled there and
     * may touch views. Message 1 ends counting and message 2 redraws time and progress.
     */
    Handler playSoundHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    stopProfileSoundTask();
                    break;
                case 2:
                    // Seconds are shown as mm:ss in UTC so that no local offset shifts the
                    // minutes, for example 9 gives "00:09".
                    Date date = new Date(profile_play_time * 1000);
                    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String time = sf.format(date);
                    playTimeView.setText(time);
                    playProgress.setProgress(profile_play_time);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Message 1 finishes a recording the same way an unchecked btn_record does. Message 2 redraws
     * the elapsed time and enforces the length cap.
     */
    Handler recordFollowHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    TLog.log("录音结束");
                    // The count stops before the recorder is stopped, then the shown time moves to
                    // the replay panel and follow_play_total_time becomes the recorded length.
                    stopRecordFollowTask();
                    followRecord.stop();
                    txtRecord.setChecked(false);
                    btnCloseRecord.setVisibility(View.VISIBLE);
                    recordTimeView.setVisibility(View.GONE);
                    txtFollowPlayTimeView.setText(recordTimeView.getText());
                    follow_play_total_time=record_follow_time;
                    recordTimeView.setText("00:00");
                    recordView.setVisibility(View.GONE);
                    playView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Date date = new Date(record_follow_time * 1000);
                    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String time = sf.format(date);
                    recordTimeView.setText(time);
                    // The cap is 600 seconds, shown as "10:00". On that tick the handler posts
                    // message 1 to itself to end the recording.
                    if(record_follow_time==600){
                        AppContext.showToast("最多录制十分钟");
                        Message m=new Message();
                        m.what=1;
                        recordFollowHandler.sendMessage(m);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Message 1 stops the replay counter. Message 2 shows the replay's elapsed mm:ss in the play
     * panel.
     */
    Handler playFollowHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    stopFollowSoundTask();
                    break;
                case 2:
                    Date date = new Date(follow_play_time * 1000);
                    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String time = sf.format(date);
                    txtFollowPlayTimeView.setText(time);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each field holds the running task of one kind, or null. Stopping cancels the task and clears
     * the field.
     */
    TimerTask playSoundTask=null;
    TimerTask recordFollowTask=null;
    TimerTask playFollowTask=null;
    /**
     * Any earlier task is cancelled first, so only one main-clip counter runs. A cancelled
     * TimerTask cannot be scheduled again, so a new one is built each time.
     */
    public void startProfileSoundTask(){
        stopProfileSoundTask();
        playSoundTask=new TimerTask() {
            @Override
            public void run() {
                // Paused ticks neither count nor post, so the position holds until playback
                // resumes.
                if(!profile_play_pause){
                    profile_play_time++;
                    // The count ends one tick after it reaches the length: with a length of 3,
                    // ticks 1 to 3 post redraws and tick 4 posts 1 to stop the task.
                    if(profile_play_time>profile_play_total_time){
                        playSoundHandler.sendEmptyMessage(1);
                    }else {
                        playSoundHandler.sendEmptyMessage(2);
                        TLog.log("播放中...." + profile_play_time);
                    }
                }
            }
        };
        // The first tick comes one second after the start, then one every second, matching whole
        // seconds of audio.
        timer.schedule(playSoundTask,1000,1000);
    }

    public void stopProfileSoundTask(){
        if(playSoundTask!=null){
            playSoundTask.cancel();
            playSoundTask=null;
        }
    }

    public void startFollowSoundTask(){
        stopFollowSoundTask();
        playFollowTask=new TimerTask() {
            @Override
            public void run() {
                if(!follow_play_pause){
                    follow_play_time++;
                    // Same end rule as the main clip, bounded by the recorded length that
                    // recordFollowHandler or onRecord stored.
                    if(follow_play_time>follow_play_total_time){
                        playFollowHandler.sendEmptyMessage(1);
                    }else {
                        playFollowHandler.sendEmptyMessage(2);
                        TLog.log("播放跟读中...." + follow_play_time);
                    }
                }
            }
        };
        timer.schedule(playFollowTask,1000,1000);
    }

    public void stopFollowSoundTask(){
        if(playFollowTask!=null){
            playFollowTask.cancel();
            playFollowTask=null;
        }
    }

    public void startRecordFollowTask(){
        stopRecordFollowTask();
        recordFollowTask=new TimerTask() {
            @Override
            public void run() {
                // Recording has no pause flag, so every tick counts. The 600-second cap is checked
                // in recordFollowHandler on the main thread.
                record_follow_time++;
                recordFollowHandler.sendEmptyMessage(2);
                TLog.log("跟读录音中...." + record_follow_time);
            }
        };
        timer.schedule(recordFollowTask, 1000, 1000);
    }

    public void stopRecordFollowTask(){
        if(recordFollowTask!=null){
            recordFollowTask.cancel();
            recordFollowTask=null;
        }
    }

    @Override
    protected void onDestroy() {
        if(followRecord!=null&&followRecord.isRecording()) {
            followRecord.stop();
            followRecord=null;
        }
        if(followRecordPlay!=null){
            followRecordPlay.stop();
            followRecordPlay.release();
            followRecordPlay=null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(soundPlayer!=null){
            soundPlayer.stopPlay();
            soundPlayer.release();
            soundPlayer=null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            time = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_record)
    public void onRecord(CheckBox view) {
        if(AppContext.isRealAudio()){
            showToast("实时语音通话中，请挂断后播放");
        }else {
            // A playing follow row would otherwise be captured by the microphone along with the
            // reply.
            soundPlayer.stopPlay();
            if (view.isChecked()) {
                // Any earlier replay is released and its counter stopped, so a new recording
                // starts from a clean play panel.
                record_follow_time = 0;
                if (followRecordPlay != null) {
                    followRecordPlay.release();
                    followRecordPlay = null;
                }
                stopFollowSoundTask();
                follow_play_pause = false;
                txtFollowPlay.setChecked(false);
                ((ImageView) findViewById(R.id.btn_follow_play)).setImageResource(R.mipmap.circle_broadcast_btn);
                txtRecord.setChecked(true);
                btnCloseRecord.setVisibility(View.GONE);
                recordTimeView.setVisibility(View.VISIBLE);
                // The millisecond timestamp gives each recording its own name, for example
                // "android_follow_1700000000000.mp3".
                recordFileName = "android_follow_" + System.currentTimeMillis() + ".mp3";
                File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                TLog.log("开始录音:" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                followRecord = new MP3Recorder(file);
                try {
                    // The counter starts only if the recorder started. After an IOException the
                    // panel shows recording state with no time running.
                    followRecord.start();
                    startRecordFollowTask();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Same steps as recordFollowHandler message 1. Only the trigger differs: a user
                // tap instead of the 600-second cap.
                TLog.log("录音结束");
                stopRecordFollowTask();
                followRecord.stop();
                txtRecord.setChecked(false);
                btnCloseRecord.setVisibility(View.VISIBLE);
                recordTimeView.setVisibility(View.GONE);
                txtFollowPlayTimeView.setText(recordTimeView.getText());
                follow_play_total_time = record_follow_time;
                recordTimeView.setText("00:00");
                recordView.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.btn_delete_record)
    public void onDeleteRecord(View view) {
        // Runs only after the user confirms. It returns to the follow panel and removes the
        // recorded file if it is still present.
        DialogUtil.getConfirmDialog(aty, "确定要删除录音么？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TLog.log("删除录音文件:" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                playView.setVisibility(View.GONE);
                followView.setVisibility(View.VISIBLE);
                File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }).show();
    }

    /**
     * Second stage of publishing. The upload's JSON reply carries the file url, which is then
     * posted with the topic id and the length in seconds.
     */
    ApiTextReponse uploadSoundHandler = new ApiTextReponse() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideWaitDialog();
            showToast("上传语音失败，未发布成功");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log("json:" + responseString);
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String url = jsonObject.optString("url");
                // The wait dialog shown by onSendRecord is hidden in onFinish, whether this
                // request succeeds or fails.
                HttpApi.circle.follow(aty, AppContext.getUid(), topic_id, url, follow_play_total_time, new ApiJsonResponse(){
                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiFailure(int code, String msg) {
                        showToast( msg);
                    }

                    @Override
                    public void onApiSuccess(JSONArray response) {
                        TLog.log("发布完成");
                        showToast( "发布完成");
                        // A refresh reloads page 0 so that the new follow shows up in the list.
                        onRefresh();
                    }
                });
            } catch (Exception e) {
                // An unparsable upload reply never reaches the follow request, so the dialog is
                // hidden here instead.
                hideWaitDialog();
                showToast( "发布失败");
            }
        }
    };

    @OnClick(R.id.btn_send_record)
    public void onSendRecord(View view) {
        TLog.log("发布跟读");
        playView.setVisibility(View.GONE);
        followView.setVisibility(View.VISIBLE);
        if (followRecordPlay != null && followRecordPlay.isPlaying()) {
            followRecordPlay.pause();
            follow_play_pause = true;
            txtFollowPlay.setChecked(false);
            ((ImageView) findViewById(R.id.btn_follow_play)).setImageResource(R.mipmap.circle_broadcast_btn);
        }
        showWaitDialog("正在发布");
        File soundFile=new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
        try {
            // follow_play_total_time travels with the file. A missing file is reported at once and
            // the dialog closed.
            HttpApi.file.soundUpload(aty, soundFile,follow_play_total_time, uploadSoundHandler);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            hideWaitDialog();
            showToast("发布失败");
        }
    }

    @OnClick(R.id.btn_follow_play)
    public void onFollowPlay(final ImageView imageView) {
        soundPlayer.stopPlay();
        if (followRecordPlay == null) {
            followRecordPlay = new MediaPlayer();
            imageView.setImageResource(R.mipmap.circle_timeout_btn);
            txtFollowPlay.setChecked(true);
            try {
                followRecordPlay.reset();
                followRecordPlay.setDataSource(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                followRecordPlay.prepareAsync();
                followRecordPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        // The replay counter resets and starts only once the file is prepared,
                        // keeping the shown seconds in step with playback.
                        follow_play_time = 0;
                        txtFollowPlayTimeView.setText("00:00");
                        startFollowSoundTask();
                        player.start();
                    }
                });
                followRecordPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Clearing the field makes the next tap prepare the file from the start.
                        followRecordPlay = null;
                        stopFollowSoundTask();
                        txtFollowPlay.setChecked(false);
                        imageView.setImageResource(R.mipmap.circle_broadcast_btn);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (followRecordPlay.isPlaying()) {
                followRecordPlay.pause();
                // The pause flag freezes playFollowTask's count until playback resumes.
                follow_play_pause = true;
                imageView.setImageResource(R.mipmap.circle_broadcast_btn);
                txtFollowPlay.setChecked(false);
            } else {
                imageView.setImageResource(R.mipmap.circle_timeout_btn);
                follow_play_pause = false;
                txtFollowPlay.setChecked(true);
                followRecordPlay.start();
            }
        }
    }

    @OnClick(R.id.title_bar_left_imageview)
    public void onBack() {
        finish();
    }

    @OnClick(R.id.title_bar_right_imageview1)
    public void onShare(View v) {
        // Sharing needs the WeChat client, which api checks.
        if (!api.isWXAppInstalled()) {
            showToast( "手机中没有安装微信客户端");
            return;
        }
        // sharelink is filled by the page-0 response, so an empty value means the topic has not
        // loaded yet.
        if("".equals(sharelink))
        {
            showToast("没有加载完成数据，稍后再试！");
            return;
        }
        // Item 0 of share_type shares to a friend and any other item shares to moments. The choice
        // is also reported to Umeng as a social event.
        final String[] mItems = getResources().getStringArray(R.array.share_type);
        DialogUtil.getSelectDialog(this, "分享选择",
                mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
                        // 0: share to friends, 1: share to moments
                        int type = 0;
                        if (i == 0) {
                            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
                            MobclickAgent.onSocialEvent(aty, umPlatformData);
                        } else {
                            type = 1;
                            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
                            MobclickAgent.onSocialEvent(aty, umPlatformData);
                        }
                        // The topic photo's drawable is used as the share thumbnail when it is a
                        // BitmapDrawable; otherwise the default head icon is used.
                        Bitmap bitmap = photoView.getDrawable() instanceof BitmapDrawable
                                ? ((BitmapDrawable) photoView.getDrawable()).getBitmap()
                                : BitmapFactory.decodeResource(getResources(), R.mipmap.icon_head);
                        // content is shortened in place to its first 100 characters, so the header
                        // field keeps the shortened text for later shares.
                        if (content.length() > 100) {
                            content = content.substring(0, 100);
                        }
                        wsm.share(type, sharelink, title, content, bitmap);
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                profile_play_pause = true;
                btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);
            }
        }
    }

}
