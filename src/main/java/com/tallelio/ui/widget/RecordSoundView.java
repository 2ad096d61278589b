/*
 * A compound view that records audio to an MP3 file and then lets the user play, delete or submit
 * it. Two panels take turns on screen: the record panel is shown while idle or recording, stopping
 * a recording swaps in the play panel, and a confirmed delete swaps back. recordFileName is shared
 * by recording, playback, delete and submit, and each new recording gets a fresh name built from a
 * timestamp. Elapsed seconds are counted by two Handler runnables that re-post themselves every
 * second until they are removed. Results go out through RecordViewListener, and detaching from the
 * window releases the player and recorder and cancels both timers.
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

public class RecordSoundView extends FrameLayout {

    /**
     * Null whenever no playback is under way; it is created on the first play click and released
     * and nulled on completion, delete or detach.
     */
    public MediaPlayer player;
    /**
     * Non-null from the start of a recording until it is stopped by a click.
     */
    MP3Recorder recorder;
    CheckBox btnRecord;
    ToggleButton playStateView;
    ImageView btnPlay, btnDelete, btnSubmit;
    ToggleButton txtRecord;
    TextView recordTimeView;
    View recordView;
    View playView;
    TextView playTimeView;

    public RecordSoundView(Context context) {
        super(context);
        initView();
    }

    public RecordSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordSoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        // Inflating with a null parent means the XML root's layout_ attributes are not applied,
        // and the root takes FrameLayout's default params when added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_record_view, null);
        this.addView(view);
        playView = view.findViewById(R.id.view_play);
        playTimeView = (TextView) playView.findViewById(R.id.play_time);
        btnPlay = (ImageView) playView.findViewById(R.id.btn_play);
        playStateView = (ToggleButton) playView.findViewById(R.id.txt_play_state);
        btnDelete = (ImageView) playView.findViewById(R.id.btn_delete);
        btnSubmit = (ImageView) playView.findViewById(R.id.btn_submit);
        recordView = view.findViewById(R.id.view_record);
        txtRecord = (ToggleButton) recordView.findViewById(R.id.txt_record);
        btnRecord = (CheckBox) recordView.findViewById(R.id.btn_record);
        recordTimeView = (TextView) recordView.findViewById(R.id.txt_record_time);
        /**
         *  播放
         */
        btnPlay.setOnClickListener(getOnClickPlay());
        btnDelete.setOnClickListener(getOnClickDelete());
        btnSubmit.setOnClickListener(getOnClickSubmit());
        /**
         * 录制 开始/结束
         */
        btnRecord.setOnClickListener(getOnClickRecord());
    }

    public OnClickListener getOnClickPlay() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player, the click builds one and prepares it asynchronously, and
                // playback starts in onPrepared. With a player already present, the click toggles
                // between pause and resume.
                if (player == null) {
                    try {
                        player = new MediaPlayer();
                        btnPlay.setImageResource(R.mipmap.circle_suspend_btn);
                        playStateView.setChecked(true);
                        player.setDataSource(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        player.prepareAsync();
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                TLog.log("加载完成");
                                // The counter restarts only for a new player, so pausing and
                                // resuming keeps counting from where it stopped.
                                currPlayTime = 0;
                                startPlayTimer();
                                mp.start();
                            }
                        });
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releasing and nulling the player on completion makes the next
                                // click build a new player and play from the start.
                                mp.release();
                                player = null;
                                stopPlayTimer();
                                playStateView.setChecked(false);
                                btnPlay.setImageResource(R.mipmap.circle_play_btn);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                        // The timer is stopped while paused, so the shown time freezes along with
                        // the audio.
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
            }
        };
    }

    public OnClickListener getOnClickDelete() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body runs only when the dialog is confirmed. It stops playback, returns to
                // the record panel, deletes the file and then tells the listener.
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
                        if (listener != null) {
                            listener.onDelete();
                        }
                    }
                }).show();
            }
        };
    }

    public OnClickListener getOnClickSubmit() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full file path and the recorded length in seconds. The panels stay as
                // they are, and without a listener the click does nothing.
                if (listener != null) {
                    TLog.log("保存录音");
                    listener.onSave(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName, recordTime);
                }
            }
        };
    }

    public OnClickListener getOnClickRecord() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles recording. The stop branch copies the final record time to
                // the play panel, e.g. "00:12", and resets the record label for the next take.
                if (recorder != null && recorder.isRecording()) {
                    TLog.log("录音结束");
                    recorder.stop();
                    recorder = null;
                    stopRecordTimer();
                    txtRecord.setChecked(false);
                    recordTimeView.setVisibility(GONE);
                    playTimeView.setText(recordTimeView.getText());
                    totalPlayTime = recordTime;
                    recordTimeView.setText("00:00");
                    recordView.setVisibility(GONE);
                    playView.setVisibility(VISIBLE);
                } else {
                    // The current millisecond time makes each recording's file name different from
                    // the last. The name is appended directly to DEFAULT_SAVE_AUDIO_PATH with no
                    // separator added.
                    recordFileName = "android_follow_" + System.currentTimeMillis() + ".mp3";

                    File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                    TLog.log("开始录音:" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                    recorder = new MP3Recorder(file);
                    try {
                        // The counter is reset before starting, so each take counts from zero.
                        recordTime = 0;
                        txtRecord.setChecked(true);
                        recordTimeView.setVisibility(VISIBLE);
                        recorder.start();
                        startRecordTimer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    String recordFileName = "";
    int recordTime = 0;
    int totalPlayTime = 0;
    int currPlayTime = 0;
    boolean follow_play_pause = false;
    /**
     * new Handler() binds to the Looper of the thread that builds the view, so the view must be
     * created on a thread with a Looper, normally the UI thread.
     */
    Handler recordHandler = new Handler();
    /**
     * Increments, shows the new value and schedules itself again, so one second after the start
     * the label reads 00:01. The count is of timer ticks, not of the audio actually written.
     */
    Runnable recordRunable = new Runnable() {
        @Override
        public void run() {
            recordTime++;
            updateTimeView(recordTime, recordTimeView);
            startRecordTimer();
        }
    };

    /**
     * Each call adds one pending post; stopRecordTimer removes every pending post of this
     * runnable.
     */
    public void startRecordTimer() {
        recordHandler.postDelayed(recordRunable, 1000);
    }

    public void stopRecordTimer() {
        recordHandler.removeCallbacks(recordRunable);
    }

    Handler playHandler = new Handler();
    /**
     * Works the same way as recordRunable, but counts playback seconds into playTimeView.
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
     * time * 1000 is computed as an int, so it stays exact only up to 2147483 seconds.
     */
    public void updateTimeView(int time, TextView view) {
        // Seconds are formatted as mm:ss through a Date; e.g. 75 gives 01:15. The time zone is
        // UTC, so no zone offset shifts the minutes. Minutes wrap after 59:59.
        Date date = new Date(time * 1000);
        //实例化一个指定格式的时间格式化对象。
        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String str = sf.format(date);
        view.setText(str);
    }

    public void setRecordListener(RecordViewListener recordListener) {
        this.listener = recordListener;
    }

    public RecordViewListener getRecordListener() {
        return listener;
    }

    /**
     * May be null, and every callback site checks it first.
     */
    RecordViewListener listener;

    public interface RecordViewListener {
        void onSave(String recordfile, int recordTime);

        void onDelete();
    }

    /**
     * A recording that is still running when the view detaches is stopped and its file deleted,
     * while a finished recording's file is kept. Removing both timers stops the runnables from
     * updating views after detach.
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
            File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
            if (file.exists()) {
                TLog.log("删除录音文件：" + AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                file.delete();
            }
        }
        stopPlayTimer();
        stopRecordTimer();
        super.onDetachedFromWindow();
    }

}
