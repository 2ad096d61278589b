/*
 * Hosts a Tencent live/VOD player inside a FrameLayout and drives its overlays (loading, error,
 * resume button, cover image, portrait and landscape control bars) from one integer state. Callers
 * set a URL with setPlayUrl, then call autoPlay or startPlay. Player callbacks arrive in
 * onPlayEvent, which moves the state; setState stores it and updateState redraws the overlays.
 * Button clicks either change playback directly (retry, resume, tap-to-pause, seek) or are passed
 * to the PlayViewListener. isLive picks the behaviour: live streams are stopped and restarted
 * instead of paused and resumed, and they hide the seek bar and time labels.
 */
package com.tallelio.ui.widget.playView;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.util.TLog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

public class PlayView extends FrameLayout implements ITXLivePlayListener{
    public PlayView(Context context) {
        super(context);
        initView();
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView();
    }
    //播放状态
    public static final int STATE_UNSTART = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_BEGIN = 2;
    public static final int STATE_END = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_PAUSE = 5;
    /**
     * Video surface; the player renders into it and tapping it pauses playback.
     */
    private TXCloudVideoView playerView;
    private TXLivePlayer livePlayer;
    int mCurrentRenderMode;
    private PlayViewListener listener;
    List<String> pathList;
    /**
     * Callbacks for the end of playback and for the back, share, min and full buttons; each
     * receives this view.
     */
    public interface PlayViewListener{
        void onPlayEnd(PlayView playView);
        void onMinScreen(PlayView playView);
        void onFullScreen(PlayView playView);
        void onBack(PlayView playView);
        void onShare(PlayView playView);
    }

    public PlayView setPlayViewListener(PlayViewListener listener){
        this.listener=listener;
        return  this;
    }

    String currentPlayUrl="";
    boolean isLive;
    /**
     * Only records the URL and play type; nothing plays until startPlay or autoPlay is called.
     */
    public void setPlayUrl(boolean isLive,String url){
        if (isLive){
            mPlayType = 1;
        }else {
            mPlayType = 4;
        }
        this.isLive=isLive;
        this.currentPlayUrl=url;
    }
    public String getPlayUrl(){
        return currentPlayUrl;
    }

    /****
     * 控制视图
     */
    //控制条
    SeekBar mSeekBar;
    //点播
    TextView mTextDuration;
    TextView mTextStart;
    /**
     * Time of the last seek release or accepted progress update; onPlayEvent ignores progress that
     * arrives within 500 ms of it.
     */
    long mTrackingTouchTS = 0;
    /**
     * True while the user drags the seek bar, so player progress does not move the thumb under the
     * finger.
     */
    boolean mStartSeek = false;
    //返回
    View btnBack;
    //分享
    View btnShare;
    //缩小屏幕
    View btnMin;
    //横屏控制视图
    View fullControView;
    //竖屏控制视图
    View minControlView;
    //播放观看次数
    TextView playCountView;
    TextView titleView;

    /****
     * loading视图
     */
    View loadingView;

    /****
     * 播放错误视图
     */
    View errorView;
    View btnReconnect;

    /****
     * 开始/恢复播放按钮
     */
    View btnResume;
    //放大全屏
    View btnFull;
    //封面图片
    ImageView image;



    boolean mHWDecode = false;
    int mCurrentRenderRotation;

    int mPlayType = 1;

    /**
     * Called from every constructor. Field initializers have already run, so the player is set up
     * with hardware decoding off and rotation and render mode both 0. Every view lookup must
     * finish before setState, because updateState touches all of them, and before initEvent, which
     * attaches listeners to them.
     */
    public void initView(){
        TLog.log("PlayView initView==========");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_playview,null);
        addView(view);
        playerView = view.findViewById(R.id.video_view);
        livePlayer = new TXLivePlayer(getContext());
        livePlayer.setPlayerView(playerView);
        livePlayer.setPlayListener(this);
        livePlayer.enableHardwareDecode(mHWDecode);
        livePlayer.setRenderRotation(mCurrentRenderRotation);
        livePlayer.setRenderMode(mCurrentRenderMode);
        //最小化控制视图
        minControlView=view.findViewById(R.id.min_control);
        fullControView=view.findViewById(R.id.full_control);
        loadingView=view.findViewById(R.id.view_loading);
        errorView=view.findViewById(R.id.view_error);
        btnResume=view.findViewById(R.id.btn_resume);
        image=view.findViewById(R.id.image);
        //加载失败后重试
        btnReconnect=errorView.findViewById(R.id.btn_reconnection);
        playCountView=minControlView.findViewById(R.id.play_count);
        titleView=fullControView.findViewById(R.id.txt_title);

        mSeekBar = fullControView.findViewById(R.id.seekbar);
        mTextDuration = fullControView.findViewById(R.id.duration);
        mTextStart = fullControView.findViewById(R.id.play_start);
        btnBack=fullControView.findViewById(R.id.btn_fullscreen_return);
        btnShare=fullControView.findViewById(R.id.btn_share);
        btnMin=fullControView.findViewById(R.id.btn_min);
        btnFull=minControlView.findViewById(R.id.btn_full);
        //刷新初始化 视图
        setState(STATE_UNSTART);
        initEvent();
    }
    /**
     * The back, share, min and full buttons call the listener without a null check, so
     * setPlayViewListener must be called before any of them is clicked.
     */
    public void initEvent(){
        btnReconnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("重试播放");
                startPlay();
            }
        });
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack(PlayView.this);
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(PlayView.this);
            }
        });
        btnMin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMinScreen(PlayView.this);
            }
        });
        btnFull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFullScreen(PlayView.this);
            }
        });
        //开始播放
        btnResume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(GONE);
                 // Only UNSTART and END restart the stream and only PAUSE resumes it; in any other
                 // state the click just hides the button.
                 if (state==STATE_UNSTART||state==STATE_END){
                    TLog.log("开始播放");
                    startPlay();
                }else if (state==STATE_PAUSE){
                    TLog.log("恢复播放");
                     resumePlay();
                }
            }
        });
        //点击播放视图暂停播放

        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing LIVES before pausing makes updateState hide the cover image in the
                // PAUSE state.
                AppContext.LIVES="";
                pausePlay();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser)
            {
                // Formats whole seconds as mm:ss, for example 125 becomes 02:05.
                mTextStart.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (livePlayer != null)
                {
                    livePlayer.seek(seekBar.getProgress());
                }
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });
    }
    public void setTitle(String title){
        titleView.setText(title);
    }
    public void setPlayCount(int count){
        playCountView.setText(count + "次播放");
    }

    /**
     * With autoPlay false, nothing starts; the cover image and the resume button are shown so the
     * user can start playback.
     */
    public void autoPlay(boolean autoPlay,String playImgUrl){
        if (autoPlay){
            startPlay();
        }else {
            btnResume.setVisibility(VISIBLE);
            image.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(playImgUrl,image);
        }
    }

    /**
     * Returns false and shows the error overlay when the player returns any non-zero code,
     * otherwise shows the loading overlay. updateState is called here without storing the state,
     * so the state field keeps its previous value.
     */
    public boolean startPlay() {
        boolean result = true;
        TLog.log("startPlayRtmp:"+currentPlayUrl);
        AppContext.LIVE="BOFANG";
        int result2 = livePlayer.startPlay(currentPlayUrl, mPlayType);
        if (result2 == -2) {
            TLog.log("非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队");
        }

        if (result2 != 0) {
            updateState(STATE_ERROR);
            result = false;
        }else {
            updateState(STATE_LOADING);
        }


        return result;
    }
    public void stopPlay() {
        livePlayer.stopPlay(false);
    }
    /**
     * Does nothing once playback has ended or when the player reports it is not playing. Live
     * streams are stopped rather than paused, and resumePlay restarts them.
     */
    public void pausePlay(){
        if (state!=STATE_END && livePlayer.isPlaying()) {
            if (isLive) {
                stopPlay();
            } else {
                livePlayer.pause();
            }

            setState(STATE_PAUSE);
        }
    }
    public void resumePlay(){
        if (isLive){
            startPlay();
        }else {
            livePlayer.resume();
        }
        // Setting UNSTART hides every overlay and shows only the control bar for the current
        // orientation.
        setState(STATE_UNSTART);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        String msg = param.getString("EVT_DESCRIPTION");
        TLog.log("onPlayEvent:"+event+","+msg);
        if (event==2004) {
            setState(STATE_BEGIN);
        } else if (event == 2005) {
            if (mStartSeek) {
                return;
            }
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");
            long curTS = System.currentTimeMillis();
            // 避免滑动进度条松开的瞬间可能出现滑动条瞬间跳到上一个位置
            if (Math.abs(curTS - mTrackingTouchTS) < 500) {
                return;
            }
            mTrackingTouchTS = curTS;

            if (mSeekBar != null) {
                mSeekBar.setProgress(progress);
            }
            if (mTextStart != null) {
                mTextStart.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }
            if (mTextDuration != null) {
                mTextDuration.setText(String.format("%02d:%02d", duration / 60, duration % 60));
            }
            if (mSeekBar != null) {
                mSeekBar.setMax(duration);
            }
        } else if (event == 2006) {
            // The player is stopped before onPlayEnd is called, so the listener sees a stopped
            // player.
            setState(STATE_END);
            stopPlay();
            listener.onPlayEnd(this);
        } else if (event == 2007) {
            setState(STATE_LOADING);
        }
        // Any negative event code, whether or not it matched a case above, shows the error overlay
        // and stops the player.
        if (event < 0) {
            setState(STATE_ERROR);
            stopPlay();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }
    int state;
    public void setState(int state){
        this.state=state;
        updateState(state);

    }
    public void updateState(){
        updateState(state);
    }
    /**
     * Hides every overlay first and then shows the one for the given state, so only one overlay is
     * visible at a time. Every state except ERROR also shows the control bar for the current
     * orientation.
     */
    public void updateState(int state){
        minControlView.setVisibility(GONE);
            fullControView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
          btnResume.setVisibility(GONE);
        image.setVisibility(GONE);
        if (isLive){
            mSeekBar.setVisibility(GONE);
            mTextDuration.setVisibility(GONE);
            mTextStart.setVisibility(GONE);
        }
        if (state==STATE_ERROR){
            errorView.setVisibility(VISIBLE);
        }else {
            if (state==STATE_LOADING){
                loadingView.setVisibility(VISIBLE);
            }
            else if (state==STATE_PAUSE){
                btnResume.setVisibility(VISIBLE);
                // The cover image stays visible while paused only when LIVES is not an empty
                // string.
                if (AppContext.LIVES.equals("")) {
                    image.setVisibility(GONE);
                } else {
                    image.setVisibility(VISIBLE);
                }
            } else if (state==STATE_END){
                btnResume.setVisibility(VISIBLE);
                image.setVisibility(GONE);
            }
            TLog.log("playView state=="+state);
            int mCurrentOrientation=getResources().getConfiguration().orientation;
            updateOrientation(mCurrentOrientation);
        }
    }
    /**
     * Only portrait and landscape are handled; for any other orientation value both control bars
     * stay hidden.
     */
    public void updateOrientation(int mCurrentOrientation){
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            TLog.log("竖屏 portrait");
            minControlView.setVisibility(VISIBLE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            TLog.log(" 横屏" +
                    " landscape");
            fullControView.setVisibility(VISIBLE);
        }
    }
    /**
     * Stops the player and releases the video view; the view should not be played again
     * afterwards.
     */
    public void destroy(){
        livePlayer.stopPlay(true);
        playerView.onDestroy();
    }
}
