/*
 * A two-pane voice recorder widget: the record pane starts and stops an MP3Recorder, and the play
 * pane plays the result back with a MediaPlayer. Stopping a recording moves its elapsed seconds to
 * the play pane and swaps which pane is visible. From there the user can play, pause, delete (back
 * to the record pane) or submit the recording to the RecordViewListener. Two Handler timers count
 * seconds for recording and playback. Every step builds its file path from recordFileName, which
 * ties them together. Detaching releases the player and discards any recording still in progress.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.czt.mp3recorder.MP3Recorder;
import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 麦克风录制
 */
public class RecordView extends FrameLayout {

    /**
     * May be null; onDelete and onSave are only called after a null check.
     */
    RecordViewListener listener;

    ToggleButton txtRecord;
    CheckBox btnRecord;
    /**
     * Set anew at each recording start. Record, play, delete and submit all prefix it with
     * AppConfig.DEFAULT_SAVE_AUDIO_PATH.
     */
    String recordFileName = "";
    TextView recordTimeView;
    /**
     * Seconds counted by recordRunable. It is reset when recording starts and handed to onSave as
     * the duration.
     */
    int recordTime = 0;

    int totalPlayTime = 0;
    /**
     * Reset to 0 only when a fresh player is prepared. Pausing keeps it, so resuming continues
     * counting from the paused second.
     */
    int currPlayTime = 0;
    TextView playTimeView;

    ImageView btnPlay;

    ImageView btnDelete;


    ToggleButton playStateView;
    ImageView btnSubmit;
    /**
     * Non-null from a record start until the matching stop click, which nulls it. The record click
     * branches on this.
     */
    MP3Recorder recorder;
    /**
     * Null means no playback session; the play click then builds one. Otherwise the click toggles
     * between pause and resume.
     */
    public MediaPlayer player;

    boolean follow_play_pause = false;

    public RecordView(Context context) {
        super(context);
        initView();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    View playView;
    View recordView;

    /**
     * Runs from every constructor. The layout is inflated without a parent and then added, and
     * each pane's views are looked up inside that pane.
     */
    public void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_record_view, null);
        addView(v);

        playView = v.findViewById(R.id.view_play);
        playTimeView = (TextView) playView.findViewById(R.id.play_time);
        btnPlay = (ImageView) playView.findViewById(R.id.btn_play);
        playStateView = (ToggleButton) playView.findViewById(R.id.txt_play_state);
        btnDelete = (ImageView) playView.findViewById(R.id.btn_delete);
        btnSubmit = (ImageView) playView.findViewById(R.id.btn_submit);

        recordView = v.findViewById(R.id.view_record);
        txtRecord = (ToggleButton) recordView.findViewById(R.id.txt_record);
        btnRecord = (CheckBox) recordView.findViewById(R.id.btn_record);
        recordTimeView = (TextView) recordView.findViewById(R.id.txt_record_time);

        btnPlay.setOnClickListener(getOnClickPlay());
        btnDelete.setOnClickListener(getOnClickDelete());
        btnSubmit.setOnClickListener(getOnClickSubmit());
        btnRecord.setOnClickListener(getOnClickRecord());
    }


    /**
     * The click has three states: no player (create, prepare, start), playing (pause), or paused
     * (resume). The completion callback returns the view to the no-player state.
     */
    public View.OnClickListener getOnClickPlay() {

        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    try {
                        player = new MediaPlayer();
                        btnPlay.setImageResource(R.mipmap.circle_suspend_btn);
                        playStateView.setChecked(true);
                        player.setDataSource(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        // prepareAsync returns at once, so start() and the timer wait for
                        // onPrepared instead of running here.
                        player.prepareAsync();
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                TLog.log("加载完成");
                                currPlayTime = 0;
                                startPlayTimer();
                                player.start();
                            }
                        });

                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Dropping the reference makes the next click build a fresh player
                                // from the start of the file. This player is released here.
                                mediaPlayer.release();
                                player = null;
                                stopPlayTimer();
                                playStateView.setChecked(false);
                                btnPlay.setImageResource(R.mipmap.circle_play_btn);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (player.isPlaying()) {
                    // Stopping the timer freezes the displayed seconds while paused. The next
                    // click takes the resume branch because isPlaying() is false.
                    player.pause();
                    stopPlayTimer();
                    follow_play_pause = true;
                    playStateView.setChecked(false);
                    btnPlay.setImageResource(R.mipmap.circle_play_btn);
                } else {
                    btnPlay.setImageResource(R.mipmap.circle_suspend_btn);
                    follow_play_pause = false;
                    playStateView.setChecked(true);
                    player.start();
                    startPlayTimer();
                }
            }
        };
    }


    /**
     * Nothing changes until the confirm dialog is accepted. Then the player is released before its
     * file is deleted, the play UI is reset, and the record pane is shown again.
     */
    public View.OnClickListener getOnClickDelete() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                DialogUtil.getConfirmDialog(getContext(), "确定删除录音么？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TLog.log("删除录音文件:" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        stopPlayTimer();
                        playStateView.setChecked(false);
                        btnPlay.setImageResource(R.mipmap.circle_play_btn);
                        playView.setVisibility(GONE);
                        recordView.setVisibility(VISIBLE);


                        File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Notified only after the file is gone, so the listener sees the recording
                        // already removed.
                        if (listener != null) listener.onDelete();

                    }
                }).show();

            }
        };
    }


    /**
     * Hands over the full path and recordTime seconds. The view's state and the file are left as
     * they are; nothing happens without a listener.
     */
    public View.OnClickListener getOnClickSubmit() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                if (listener != null) {
                    TLog.log("保存录音");
                    listener.onSave(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName, recordTime);
                }
            }
        };
    }

    public View.OnClickListener getOnClickRecord() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second click while recording stops it. Any other state starts a new recording.
                if (recorder != null && recorder.isRecording()) {
                    TLog.log("录音结束");
                    recorder.stop();
                    recorder = null;
                    stopRecordTimer();
                    txtRecord.setChecked(false);
                    recordTimeView.setVisibility(View.GONE);

                    playTimeView.setText(recordTimeView.getText());
                    totalPlayTime = recordTime;
                    recordTimeView.setText("00:00");

                    recordView.setVisibility(GONE);
                    playView.setVisibility(VISIBLE);
                } else {
                    // The millisecond timestamp gives each recording its own name, e.g.
                    // android_follow_<millis>.mp3.
                    recordFileName = "android_follow_" + System.currentTimeMillis() + ".mp3";
                    File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                    TLog.log("开始录音:" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                    recorder = new MP3Recorder(file);
                    try {
                        // Reset before start so the first tick, one second later, shows "00:01".
                        recordTime = 0;
                        txtRecord.setChecked(true);
                        recordTimeView.setVisibility(View.VISIBLE);
                        recorder.start();
                        startRecordTimer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * A Handler created without a Looper is bound to the thread that builds the view. Its
     * runnables can therefore update views.
     */
    Handler recordHandler = new Handler();
    /**
     * Re-posts itself after each tick, giving one increment per second until removeCallbacks drops
     * the pending post.
     */
    Runnable recordRunable = new Runnable() {
        @Override
        public void run() {
            recordTime++;
            updateTimeView(recordTime, recordTimeView);
            startRecordTimer();
        }
    };

    public void startRecordTimer() {
        // Each call adds one pending post. It is paired with stopRecordTimer so only one chain of
        // ticks runs.
        recordHandler.postDelayed(recordRunable, 1000);
    }

    public void stopRecordTimer() {
        recordHandler.removeCallbacks(recordRunable);
    }

    Handler playHandler = new Handler();
    /**
     * Same self-reposting one-second tick as recordRunable, driving currPlayTime and the play
     * label.
     */
    Runnable playRunable = new Runnable() {
        @Override
        public void run() {
            currPlayTime++;
            updateTimeView(currPlayTime, playTimeView);
            startPlayTimer();
        }
    };

    public void startPlayTimer() {
        playHandler.postDelayed(playRunable, 1000);
    }

    public void stopPlayTimer() {
        playHandler.removeCallbacks(playRunable);
    }

    /**
     * The pattern has no hour field, so 3600 seconds or more wraps: 3661 gives "01:01".
     */
    public void updateTimeView(int time, TextView view) {
        // time is in seconds. SimpleDateFormat is set to UTC, so "mm:ss" is correct in every
        // zone. For example, 75 gives "01:15".
        Date date = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String text = sf.format(date);
        view.setText(text);
    }

    /**
     * onSave receives the full file path and the length in whole seconds.
     */
    public interface RecordViewListener {
        public void onDelete();

        void onSave(String file, int time);

    }

    public void setRecordListener(RecordViewListener listener) {
        this.listener = listener;
    }

    public RecordViewListener getRecordListener() {
        return listener;
    }

    /**
     * A finished but unsubmitted recording is kept on disk. Only one still being recorded is
     * stopped and deleted. Both timers are removed so no tick touches the detached views.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
            //删除文件
            File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
            if (file.exists()) {
                TLog.log("删除录音文件：" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                file.delete();
            }
        }
        stopRecordTimer();
        stopPlayTimer();
        super.onDetachedFromWindow();
    }
}
