/*
 * A FrameLayout around a Tencent TXLivePlayer that plays one or more stream URLs in order, with
 * overlays for not started, loading, error and resume, plus a live or a recorded control bar and a
 * danmaku layer. Callers call setPlayUrl and then startPlay. From then on the player's events
 * reach onPlayEvent, which calls setState; setState records the state and calls updateState, which
 * rebuilds overlay visibility and applies the controls for the current orientation. When one URL
 * finishes, the index advances and the next URL starts; after the last one, the listener's
 * onPlayEnd runs. Button taps are forwarded to the LiveViewListener, so it must be set before the
 * user can interact.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.opendanmaku.DanmakuItem;
import com.opendanmaku.DanmakuView;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.util.TLog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class LiveView extends FrameLayout implements ITXLivePlayListener {

    /**
     * These codes select the overlay in updateState: ERROR shows the error view, NOTIME shows the
     * unstart view and LIVEEND shows no controls. Every other code shows the live or recorded bar,
     * with the loading view for LOADING and the resume button for PAUSE and END.
     */
    public static final int STATE_UNSTART=0;//未开始
    public static final int STATE_LOADING=1;//加载中
    public static final int STATE_BEGIN=2;//已开始
    public static final int STATE_END=3;//结束
    public static final int STATE_ERROR=4;//播放错误
    public static final int STATE_PAUSE=5;//暂停
    public static final int STATE_NOTIME=6;//不在上课时间
    public static final int STATE_LIVEEND=7;//直播结束


    ImageView btnSize;
    ImageView btnSize2;
    View btnBack;
    View btnShare;
    View btnShare2;
    View btnReconnect;
    View btnResume;
    View btnReturnFull;
    View btnPraise;
    View btnSend;
    View liveCtrlView;
    View recordCtrlView;
    View unstartView;
    View loadingView;
    View errorView;
    /**
     * Dereferenced without a null check in the click handlers and when the last URL finishes, so
     * it has to be set before playback or user input.
     */
    private LiveViewListener listener;
    DanmakuView  mDanmakuView;
    TextView titleView;
    TextView titleView2;
    TextView viewerCount;
    CheckBox btnBarrage;
    EditText sendEditText;
    private TXLivePlayer livePlayer;

    SeekBar mSeekBar;
    TextView mTextDuration;
    TextView mTextStart;

    /**
     * Time of the last seek release or accepted progress refresh; onPlayEvent uses it to throttle
     * seek bar updates to one per 500 ms.
     */
    long mTrackingTouchTS = 0;
    /**
     * True while the user drags the seek bar, so that progress events do not move the thumb out
     * from under the finger.
     */
    boolean mStartSeek = false;
    boolean mHWDecode = false;
    /**
     * Last value passed to setState; updateState(int) redraws overlays without changing it.
     */
    int state;
    /**
     * Chooses the live or recorded control bar, and whether pausing stops the stream or pauses it
     * in place.
     */
    boolean isLive;

    int mCurrentRenderRotation = 0;

    int mCurrentRenderMode;
    int mPlayType = 0;
    private TXCloudVideoView playerView;
    /**
     * URLs are played in list order; currentPlayIndex points at the one playing now or next.
     */
    List<String> pathList;
    int currentPlayIndex;

    /**
     * Returns this, so the call can be chained onto construction.
     */
    public LiveView setLiveViewListener(LiveViewListener listener)
    {

        this.listener=listener;
        return this;
    }

    public LiveView(Context context) {
        super(context);
        initView();
        // The order matters: setState calls updateState, which touches views that only exist once
        // initView has run.
        setState(STATE_UNSTART);
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setState(STATE_UNSTART);
    }

    public LiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setState(STATE_UNSTART);
    }
    /**
     * Appends to the list instead of replacing it and rewinds to index 0, so the first URL ever
     * added is the one played first; playback does not start until startPlay.
     */
    public void setPlayUrl(boolean isLive,String url)
    {
        if(isLive)mPlayType=0;//直播
        else mPlayType=4;//点播录播
        this.isLive=isLive;
        pathList.add(url);
        currentPlayIndex=0;
    }
    /**
     * The caller's list is kept as is rather than copied, so later changes to it change what plays
     * next.
     */
    public void setPlayUrl(boolean isLive,List<String> pathList)
    {
        if(isLive)mPlayType=0;//直播
        else mPlayType=4;//点播录播
        this.isLive=isLive;
        this.pathList=pathList;
        currentPlayIndex=0;
    }
    /**
     * Throws if the index is past the end of the list; startPlay checks the bounds before calling
     * this.
     */
    public String getPlayUrl(){
        return pathList.get(currentPlayIndex);
    }

    public void initView() {
        pathList=new ArrayList<String>();
        TLog.log("LiveView initView==========");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_liveview, null);
        addView(view);
        playerView = (TXCloudVideoView) view.findViewById(R.id.video_view);
        playerView.disableLog(true);
        livePlayer=new TXLivePlayer(getContext());
        livePlayer.setPlayerView(playerView);
        livePlayer.setPlayListener(this);
        // Field initializers run before this constructor body, so the player starts with software
        // decoding, rotation 0 and render mode 0.
        livePlayer.enableHardwareDecode(mHWDecode);
        livePlayer.setRenderRotation(mCurrentRenderRotation);
        livePlayer.setRenderMode(mCurrentRenderMode);
        mDanmakuView = (DanmakuView)view.findViewById(R.id.danmakuView);
        recordCtrlView = view.findViewById(R.id.recprd_control);
        liveCtrlView = view.findViewById(R.id.live_control);
        unstartView=view.findViewById(R.id.view_unstart);
        loadingView=view.findViewById(R.id.view_loading);
        errorView=view.findViewById(R.id.view_error);
        btnResume=view.findViewById(R.id.btn_resume);
        // Both control bars contain views with the ids btn_share, txt_course_title and btn_size,
        // so each lookup is scoped to its own bar to get two separate instances.
        btnReconnect=errorView.findViewById(R.id.btn_reconnection);
        btnBack=recordCtrlView.findViewById(R.id.btn_back);
        btnShare=recordCtrlView.findViewById(R.id.btn_share);
        titleView=(TextView) recordCtrlView.findViewById(R.id.txt_course_title);
        mSeekBar=(SeekBar) recordCtrlView.findViewById(R.id.seekbar);
        mTextDuration=(TextView) recordCtrlView.findViewById(R.id.duration);
        mTextStart=(TextView) recordCtrlView.findViewById(R.id.play_start);
        btnSize=(ImageView) recordCtrlView.findViewById(R.id.btn_size);
        btnReturnFull=liveCtrlView.findViewById(R.id.btn_return_full);
        titleView2=(TextView) liveCtrlView.findViewById(R.id.txt_course_title);
        btnShare2=liveCtrlView.findViewById(R.id.btn_share);
        viewerCount=(TextView) liveCtrlView.findViewById(R.id.viewer_count);//在线用户
        btnPraise=liveCtrlView.findViewById(R.id.btn_praise);
        btnSend=liveCtrlView.findViewById(R.id.btn_send_msg);//发送信息
        btnBarrage=(CheckBox) liveCtrlView.findViewById(R.id.btn_barrage);
        sendEditText=(EditText)liveCtrlView.findViewById(R.id.txt_send_msg);
        btnSize2=(ImageView) liveCtrlView.findViewById(R.id.btn_size);
        initEvent();
    }
    public void initEvent(){

        btnReconnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("重试播放");
                startPlay();

            }
        });
        playerView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Tapping the video pauses playback (or stops it, for a live stream) and closes
                // the message input if it is open.
                pausePlay();

                if(sendEditText.getVisibility()==View.VISIBLE)
                {
                    sendEditText.setVisibility(GONE);
                }

            }
        });
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack(LiveView.this);
            }
        });
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(LiveView.this);
            }
        });
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself first; from UNSTART or END it starts playback from the
                // current URL, and from PAUSE it resumes. Any other state only hides it.
                v.setVisibility(GONE);
                if(state==STATE_UNSTART||state==STATE_END)
                {
                    TLog.log("开始播放");
                    startPlay();
                }else if(state==STATE_PAUSE){
                    TLog.log("恢复播放");
                    resumePlay();
                }

            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is shown as minutes and seconds, e.g. 125 becomes "02:05".
                mTextStart.setText(String.format("%02d:%02d",progress/60,progress%60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (livePlayer != null)
                    livePlayer.seek(seekBar.getProgress());
                mTrackingTouchTS  = System.currentTimeMillis();
                mStartSeek = false;
            }
        });
        btnSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScreenChange(LiveView.this);
            }
        });
        btnReturnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack(LiveView.this);
            }
        });
        btnShare2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(LiveView.this);
            }
        });
        btnSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScreenChange(LiveView.this);
            }
        });
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPraise(LiveView.this);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEditText.setVisibility(VISIBLE);

            }
        });
        btnBarrage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means danmaku are hidden, the reverse of a typical "show" toggle.
                if(isChecked){
                    mDanmakuView.hide();
                }else{
                    mDanmakuView.show();
                }
            }
        });

    }
    // 开始播放
    public boolean startPlay() {
        boolean bResult = true;
        if (currentPlayIndex >= pathList.size()) {
            // Nothing (left) to play, such as a finished course without recordings.
            setState(STATE_LIVEEND);
            return false;
        }
        TLog.log("startPlayRtmp:" + getPlayUrl());

        // A nonzero result shows the error overlay; a zero result shows loading. Both go through
        // updateState, so the stored state field is left as it was.
        int result = livePlayer.startPlay(getPlayUrl(), mPlayType);
        if (result == -2) {
            TLog.log("非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队");
        }
        if (result != 0) {
            updateState(STATE_ERROR);
            bResult = false;
        }else{
            updateState(STATE_LOADING);
        }
        return bResult;
    }

    // 停止播放
    public void stopPlay() {

        livePlayer.stopPlay(false);
    }

    // 暂停播放，直播则停止播放
    public void pausePlay() {

        // Live streams are stopped rather than paused; recorded playback pauses in place. Nothing
        // happens once playback has ended, or before it has started.
        if(state!=STATE_END&&state!=STATE_ERROR&&livePlayer.isPlaying()){
            if(isLive)stopPlay();
            else livePlayer.pause();
            if (playerView != null) {
                playerView.onPause();
            }

            setState(STATE_PAUSE);
        }

    }
    // 恢复播放，直播则重新开始播放
    public void resumePlay(){
        // An error state can only be left through startPlay (the reconnect button). A live stream
        // restarts from scratch, while a recorded one resumes. The final setState(STATE_UNSTART)
        // clears the resume button and the loading view.
        if(state==STATE_ERROR)return;
        if(isLive)startPlay();
        else livePlayer.resume();
        if (playerView != null) {
            playerView.onResume();
        }
        setState(STATE_UNSTART);
    }


    @Override
    public void onPlayEvent(int event, Bundle param) {
        // The description is used only for logging.
        String msg=param.getString("EVT_DESCRIPTION");
        TLog.log("LiveView === onPlayEvent:"+event+","+msg);
        if (event == 2004) {
            // 开始播放
            setState(STATE_BEGIN);
        } else if (event == 2005) {
            // 播放进度
            if (!mStartSeek) {
                // Skipped while the user is dragging, so the drag is not overwritten.
                int progress = param.getInt("EVT_PLAY_PROGRESS");
                int duration = param.getInt("EVT_PLAY_DURATION");
                long curTS = System.currentTimeMillis();
                // 距上次拖动或刷新不足500ms时不更新进度
                if (Math.abs(curTS - mTrackingTouchTS) < 500) {
                    return;
                }
                // Storing this time also applies the 500 ms window to refreshes, so the bar is
                // redrawn at most about twice a second.
                mTrackingTouchTS = curTS;
                if (mSeekBar != null) {
                    mSeekBar.setProgress(progress);
                }
                if (mTextStart != null) {
                    mTextStart.setText(String.format("%02d:%02d",progress/60,progress%60));
                }
                if (mTextDuration != null) {
                    mTextDuration.setText(String.format("%02d:%02d",duration/60,duration%60));
                }
                if (mSeekBar != null) {
                    mSeekBar.setMax(duration);
                }
            }
            return;
        } else if (event == 2006) {
            // 播放结束，继续播放下一个地址
            setState(STATE_END);
            stopPlay();
            // For example, with two URLs: when the first ends, the index becomes 1 and the second
            // starts; when that one ends, the index becomes 2, which equals the size, so onPlayEnd
            // fires instead.
            currentPlayIndex++;
            if(currentPlayIndex>=pathList.size()){
                TLog.log("播放完成=====");
                listener.onPlayEnd(this);
            }else{
                startPlay();
            }
            return;
        }else if (event == 2007){
            // 加载中
            setState(STATE_LOADING);
            return;
        }
        // Negative events mean an error: the error overlay shows and the player stops. Positive
        // events not handled above change nothing.
        if (event < 0){
            setState(STATE_ERROR);
            stopPlay();        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }


    public void setState(int state)
    {
        this.state=state;
        updateState(state);
    }
    public void updateState(){
        updateState(state);
    }
    /**
     * Every overlay and bar is hidden first, so each state shows only what its own branch turns
     * back on.
     */
    public void updateState(int state)
    {
        liveCtrlView.setVisibility(GONE);
        recordCtrlView.setVisibility(GONE);
        unstartView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        btnResume.setVisibility(GONE);
        if(state==STATE_ERROR){
            errorView.setVisibility(VISIBLE);
        }else if(state==STATE_NOTIME){
            unstartView.setVisibility(VISIBLE);
        }else if(state==STATE_LIVEEND){
            // 直播结束时不显示任何控制栏
        }else{
            if(state==STATE_LOADING){
                loadingView.setVisibility(VISIBLE);
            }else if(state==STATE_PAUSE){
                btnResume.setVisibility(VISIBLE);
            }else if(state==STATE_END){
                btnResume.setVisibility(VISIBLE);
            }
            if(isLive)liveCtrlView.setVisibility(VISIBLE);
            else recordCtrlView.setVisibility(VISIBLE);
            TLog.log("playView state=="+state);



            // The orientation is read again on every redraw, so the controls follow rotation
            // whenever the state changes.
            int mCurrentOrientation=getResources().getConfiguration().orientation;

            updateOrientation(mCurrentOrientation);

        }
    }
    /**
     * Any orientation other than portrait or landscape leaves the controls as they are.
     */
    public void updateOrientation(int mCurrentOrientation)
    {
        if(mCurrentOrientation== Configuration.ORIENTATION_PORTRAIT){
            TLog.log("竖屏 portrait");
            if(isLive){
                btnPraise.setVisibility(GONE);
                btnSend.setVisibility(GONE);
                btnBarrage.setVisibility(GONE);
                titleView2.setVisibility(GONE);
                btnSize2.setVisibility(VISIBLE);
                btnSize2.setImageResource(R.mipmap.live_enlarge);
            }else{
                titleView.setVisibility(GONE);
                btnSize.setImageResource(R.mipmap.live_enlarge);
            }
            // In portrait, danmaku are always hidden; in landscape, the barrage checkbox decides.
            mDanmakuView.hide();

        }else if(mCurrentOrientation== Configuration.ORIENTATION_LANDSCAPE){
            TLog.log(" 横屏 landscape");
            titleView.setVisibility(VISIBLE);
            titleView2.setVisibility(VISIBLE);

            if(isLive){
                btnPraise.setVisibility(VISIBLE);
                btnSend.setVisibility(VISIBLE);
                btnBarrage.setVisibility(VISIBLE);
                btnSize2.setVisibility(GONE);
                btnSize2.setImageResource(R.mipmap.btn_playback_fs_s);
                if(btnBarrage.isChecked()){
                    mDanmakuView.hide();
                }else{
                    mDanmakuView.show();
                }
            }else{
                btnSize.setImageResource(R.mipmap.btn_playback_fs_s);

            }
        }

    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView2.setText(title);
    }
    public void addDanMuMessage(String message){
        // Null or empty messages are dropped. Emoji are turned into spans, and the item is given
        // the danmaku view's current width.
        if(!TextUtils.isEmpty(message)){
            Spannable sb = InputHelper.displayEmoji(AppContext.resources(), message);
            mDanmakuView.addItem(new DanmakuItem(getContext() , sb, mDanmakuView.getWidth()));
        }
    }
    public void destroy() {
        TLog.log("liveview destroy======");
        // The player is stopped and the listener detached before the video view is destroyed, so
        // no late events reach a view that has been torn down.
        livePlayer.stopPlay(true);
        livePlayer.setPlayListener(null);
        playerView.onDestroy();
    }
    public EditText getSendEditText(){

        return sendEditText;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TLog.log("onAttachedToWindow destroy======");
        // Registered again on attach because onDetachedFromWindow clears it; events only arrive
        // while the view is in a window.
        livePlayer.setPlayListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TLog.log("onDetachedFromWindow destroy======");
        livePlayer.setPlayListener(null);
    }

    /**
     * Callbacks for the control bar buttons and for reaching the end of the URL list.
     */
    public interface LiveViewListener{
        public void onShare(LiveView liveView);
        public void onBack(LiveView liveView);
        public void onScreenChange(LiveView liveView);
        public void onPraise(LiveView liveView);
        public void onPlayEnd(LiveView liveView);

    }
}
