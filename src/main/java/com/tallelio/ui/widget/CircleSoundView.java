/*
 * Records a voice clip to an MP3 file and plays it back, with a mm:ss counter shown for each mode.
 * The widget switches between a record panel and a play panel; its starting panel depends on
 * AppContext.CIRCLE_AUDIO_BOTTOM_STATE. A record click starts MP3Recorder on a new file, and a
 * second click stops it and moves to the play panel. Playback takes its source from the AppContext
 * URL fields or from the recorded file. Delete and submit report to an optional
 * RecordViewListener. The record and play counters are Handler runnables that repost themselves
 * every second until they are removed.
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
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 朋友圈录音播放
 * 
 */

public class CircleSoundView extends FrameLayout {
	public MediaPlayer player;												// 播放器
	RecordViewListener listener;

	ImageView btnPlay;													
	ImageView btnDelete;
	ImageView btnSubmit;
	ToggleButton playStateView; 											// 文本按钮
	ToggleButton txtRecord; 											// 文本按钮
	CheckBox btnRecord;												// 录音按钮
	TextView recordTimeView;
	TextView playTimeView;

	/**
	 * This is a name relative to AppConfig.DEFAULT_SAVE_AUDIO_PATH, and it is reset for each new
	 * recording.
	 */
	String recordFileName = "";
	int recordTime = 0;
	int totalPlayTime = 0;
	int currPlayTime = 0;
	/**
	 * This is true only while a paused player exists. It separates a paused player from one that
	 * is still preparing.
	 */
	boolean follow_play_pause = false;

	View recordView;
	View playView;
	MP3Recorder recorder;													// 音频录制
	Handler recordHandler = new Handler();
	/**
	 * Each run adds one second and schedules the next run, so the counter keeps going until
	 * stopRecordTimer removes the pending callback.
	 */
	Runnable recordRunable = new Runnable() {															// 录音计时器
		public void run() {
			recordTime++;
			updateTimeView(recordTime, recordTimeView);
			startRecordTimer();
		}
	};

	public CircleSoundView(Context context) {
		super(context);
		initView();
	}

	public CircleSoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CircleSoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * This only stores the total; no displayed text changes.
	 */
	public void setDateAudio(int tiem){
		totalPlayTime = tiem;
	}
	public void initView(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_record_view, null);
		addView(view);


		playView = view.findViewById(R.id.view_play);
		playTimeView = (TextView) playView.findViewById(R.id.play_time);
		btnPlay = (ImageView)playView.findViewById(R.id.btn_play);
		playStateView = (ToggleButton) playView.findViewById(R.id.txt_play_state);
		btnDelete = (ImageView)playView.findViewById(R.id.btn_delete);
		btnSubmit = (ImageView)playView.findViewById(R.id.btn_submit);

		recordView = view.findViewById(R.id.view_record);
		txtRecord = (ToggleButton) recordView.findViewById(R.id.txt_record);
		btnRecord = (CheckBox) recordView.findViewById(R.id.btn_record);
		recordTimeView = (TextView) recordView.findViewById(R.id.txt_record_time);

        // An empty state starts on the record panel, and any other value starts on the play panel.
        if(AppContext.CIRCLE_AUDIO_BOTTOM_STATE.equals("")){

            recordView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
        }else{

            recordView.setVisibility(View.GONE);
            playView.setVisibility(View.VISIBLE);
        }

		btnPlay.setOnClickListener(getOnClickPlay());
		btnDelete.setOnClickListener(getOnClickDelete());
		btnSubmit.setOnClickListener(getOnClickSubmit());
		btnRecord.setOnClickListener(getOnClickRecord());
	}
	/**
	 * The click acts on three states. With no player, it builds one and starts it once preparation
	 * completes. With a playing player, it pauses. With a paused player, it resumes. A click while
	 * the player is still preparing does nothing.
	 */
	public View.OnClickListener getOnClickPlay(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(player==null){
					try {


                        // A stored audio URL replaces the current file name.
                        if(!AppContext.CIRCLE_AUDIO_URL.equals("")){
                            recordFileName = AppContext.CIRCLE_AUDIO_URL;
                        }
						player = new MediaPlayer();
						follow_play_pause = false;
						//状态变成暂停
						btnPlay.setImageResource(R.mipmap.circle_suspend_btn);
						playStateView.setChecked(true);

                        // A non-empty modify URL takes precedence; otherwise the file under the
                        // save path is played.
                        if(!AppContext.CIRCLE_AUDIO_MODIFY_URL.equals("")){
                            player.setDataSource(AppContext.CIRCLE_AUDIO_MODIFY_URL);
                        }else{
                            player.setDataSource(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        }
						player.prepareAsync();
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								TLog.log("加载完成");

								// The elapsed count restarts from zero only for a newly prepared
								// player; a resume keeps counting from the pause.
								currPlayTime = 0;
								startPlayTimer();
								mp.start();
							}
						});

						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The player is released and the reference dropped; the next click creates
								// a fresh player, and the play timer stops on completion.
								mp.release();
								player = null;
								stopPlayTimer();
								playStateView.setChecked(false);
								btnPlay.setImageResource(R.mipmap.circle_play_btn);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						player.release();
						player = null;
						playStateView.setChecked(false);
						btnPlay.setImageResource(R.mipmap.circle_play_btn);
					}
				}else{
					if(player.isPlaying()){
						player.pause();
						follow_play_pause = true;
						stopPlayTimer();
						playStateView.setChecked(false);
						btnPlay.setImageResource(R.mipmap.circle_play_btn);
					}else if(follow_play_pause){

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

    public View.OnClickListener getOnClickDelete(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After confirmation, the panel goes back to recording, the file for the current
                // name is removed if present, and the listener is told.
                DialogUtil.getConfirmDialog(getContext(), "确定删除录音么？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除文件
                        TLog.log("删除录音文件:"+AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        playView.setVisibility(GONE);
                        recordView.setVisibility(VISIBLE);
                        File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        if(listener!=null)
                            listener.onDelete();
                    }
                }).show();
            }
        };
    }

    public View.OnClickListener getOnClickSubmit(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is stored in AppContext.CIRCLE_AUDIO_URL only when a listener exists.
                // The listener gets the full path and the length in whole seconds.
                if(listener!=null){
                    TLog.log("保存录音");
                    AppContext.CIRCLE_AUDIO_URL = recordFileName;
                    listener.onSave(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName,recordTime);
                }
            }
        };
    }

    public View.OnClickListener getOnClickRecord(){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch stops an active recording. The counter's last text moves to the play
                // label and recordTime becomes the total play time before the panels swap.
                if(recorder!=null&&recorder.isRecording()){
                    TLog.log("录音结束");
                    recorder.stop();
                    recorder = null;
                    stopRecordTimer();

                    txtRecord.setChecked(false);
                    recordTimeView.setVisibility(View.GONE);
                    playTimeView.setText(recordTimeView.getText());
                    totalPlayTime = recordTime;

                    recordTimeView.setText("00:00");

                    recordView.setVisibility(View.GONE);
                    playView.setVisibility(View.VISIBLE);
                } else{
                    // The current millisecond clock makes each file name distinct per start.
                    recordFileName = "android_follow_"+System.currentTimeMillis()+".mp3";
                    File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                    TLog.log("开始录音:"+AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
                    recorder = new MP3Recorder(file);
                    // If start throws, the error is only printed.
                    try {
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


	public void startRecordTimer(){
		recordHandler.postDelayed(recordRunable, 1000);
	}
	public void stopRecordTimer(){
		recordHandler.removeCallbacks(recordRunable);
	}

	Handler playHandler = new Handler();
	/**
	 * Counts elapsed playback seconds; it runs while audio plays and stops on pause or completion.
	 */
	Runnable playRunable = new Runnable() {															// 播放计时器
		public void run() {
			currPlayTime++;
			updateTimeView(currPlayTime, playTimeView);
			startPlayTimer();
		}
	};

	public void startPlayTimer(){
		playHandler.postDelayed(playRunable, 1000);
	}
	public void stopPlayTimer(){
		playHandler.removeCallbacks(playRunable);
	}

	
	/**
	 * The seconds are formatted as a UTC time so no local offset shifts them. For example, 75
	 * becomes 75000 ms, which shows "01:15". Minutes wrap each hour, so 3725 shows "02:05".
	 */
	public void updateTimeView(int time,TextView view){
	    Date date = new Date(time * 1000);  
	    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
	    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    String string = sf.format(date);
	    view.setText(string);
	}
	public void setRecordListener(RecordViewListener listener){
		this.listener = listener;
	}

	public  RecordViewListener getRecordListener(){
		return listener;
	}

	public interface RecordViewListener{
		public void onSave(String path, int recordTime);
		public void onDelete();
	}

	/**
	 * Detaching releases the player and stops any recording in progress, deleting its unfinished
	 * file. It also clears both timers so their runnables stop posting once the view is gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if(recorder!=null&&recorder.isRecording()){
			recorder.stop();
			File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
			if(file.exists()){
                TLog.log("删除录音文件："+AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
				file.delete();
			}
		}

		stopRecordTimer();
		stopPlayTimer();
		super.onDetachedFromWindow();
	}
}
