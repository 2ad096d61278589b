/*
 * A full-screen popup that records a clip to an MP3 file and then lets the user replay, delete or
 * save it. Checking the record checkbox starts an MP3Recorder and a one-second timer task that
 * counts seconds. Unchecking it stops both, swaps the record panel for the play panel and keeps
 * the counted seconds as the playback total. Playback creates a MediaPlayer on demand, with a
 * second timer task advancing its own counter. Both tasks post to Handlers that render "mm:ss",
 * and dismissing the popup resets whichever panel is visible.
 */
package com.tallelio.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音/试听弹出框
 * 
 */
public class RecordPopupWindow extends PopupWindow {
	/**
	 * Root of the inflated layout; the touch listener measures against the record panel inside it.
	 */
	private View mMenuView;

	/**
	 * Null means no playback session; non-null means playing or paused. Completion, delete,
	 * dismiss and the first tap all rely on this by nulling or creating it.
	 */
	public MediaPlayer followMediaPlay;
	MP3Recorder record;
	/**
	 * One Timer thread runs both the recording and playback tasks; destory cancels it and sets it
	 * to null.
	 */
	Timer timer = new Timer();
	TimerTask recordFollowTask = null;//录音跟读定时器
	TimerTask playFollowTask = null;//播放跟读定时器
	RecordPopupWindowListener listener;
	
	String recordFileName = "";
	int record_follow_time = 0;//录音跟读时间
	/**
	 * Copied from record_follow_time when recording stops; the playback ticker stops once its
	 * counter passes this value.
	 */
	int follow_play_total_time = 0;//录音跟读总时间
	int follow_play_time = 0;//播放跟读时间
	/**
	 * Set on pause so the playback task keeps running but stops counting, which keeps the shown
	 * time in step with the paused player.
	 */
	boolean follow_play_pause = false;//录音跟读播放暂停标识
	
	TextView recordTimeView;
	TextView txtFollowPlayTimeView;
	ImageView btnPlay,btnDeleteRecord,btnSaveRecord;
	ToggleButton txtRecord,txtFollowPlay;
	CheckBox btnRecord;
	View playView,recordView;

	@SuppressLint("InflateParams")
	public RecordPopupWindow(final Context context,RecordPopupWindowListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载布局
		mMenuView = inflater.inflate(R.layout.popwindow_record, null);
		// 设置视图
		this.setContentView(mMenuView);
		// 设置宽高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// Semi-transparent black backdrop behind the panels, which fills the screen because both
		// sizes are MATCH_PARENT.
		this.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top edge of the record panel in root coordinates; a finger lifted above it
				// dismisses the popup. Returning true consumes every touch.
				int height = mMenuView.findViewById(R.id.view_record).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		this.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				// Resets only the panel that is showing, so closing during playback stops the
				// player, and closing during recording stops the recorder.
				if(playView.getVisibility() == View.VISIBLE){
					follow_play_time = 0;
					btnPlay.setImageResource(R.mipmap.circle_broadcast_btn);
					txtFollowPlayTimeView.setText("00:00");
					txtFollowPlay.setChecked(false);
					stopFollowSoundTask();
					if(followMediaPlay != null){
						followMediaPlay.stop();
						followMediaPlay.release();
						followMediaPlay = null;
					}
					follow_play_pause = false;
				}
				if(recordView.getVisibility() == View.VISIBLE){
					// The recorder is stopped first, then the file named by recordFileName is
					// deleted, so a recording closed without saving is not left on disk.
					if(record != null && record.isRecording())record.stop();
					stopRecordFollowTask();
					record_follow_time = 0;
					recordTimeView.setText("00:00");
					txtRecord.setChecked(false);
					btnRecord.setChecked(false);
					File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
					if(file.exists()){
						TLog.log("删除录音文件："+AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
						file.delete();
					}
				}
			}});
		
		playView = mMenuView.findViewById(R.id.view_play);
		txtFollowPlayTimeView = (TextView) playView.findViewById(R.id.txt_follow_play_time);
		btnPlay = (ImageView) playView.findViewById(R.id.btn_follow_play);
		txtFollowPlay = (ToggleButton) playView.findViewById(R.id.txt_follow_play);
		btnDeleteRecord = (ImageView) playView.findViewById(R.id.btn_delete_record);
		btnSaveRecord = (ImageView) playView.findViewById(R.id.btn_send_record);
		//播放跟读开始/暂停点击
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three states per tap: no player creates one and prepares it asynchronously; a
				// playing player pauses; a paused player resumes.
				if(followMediaPlay == null){//开始播放
					followMediaPlay = new MediaPlayer();
					btnPlay.setImageResource(R.mipmap.circle_timeout_btn);
					txtFollowPlay.setChecked(true);
					try {
						followMediaPlay.reset();
						followMediaPlay.setDataSource(AppConfig.DEFAULT_SAVE_AUDIO_PATH
								+ recordFileName);
						followMediaPlay.prepareAsync();
						followMediaPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					          public void onPrepared(MediaPlayer mp) {
					        	  // The counter and ticker restart only once the player is ready,
					        	  // so preparation time is not counted as played seconds.
					        	  follow_play_time = 0;
					        	  txtFollowPlayTimeView.setText("00:00");
					        	  startFollowSoundTask();
					        	  mp.start();
					          }
					        });
						
						followMediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Releasing and nulling here makes the next tap build a fresh
								// player that plays the file from its start.
								mp.release();
								followMediaPlay = null;
								stopFollowSoundTask();
								txtFollowPlay.setChecked(false);
								btnPlay.setImageResource(R.mipmap.circle_broadcast_btn);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(followMediaPlay.isPlaying()){//暂停
					followMediaPlay.pause();
					follow_play_pause = true;
					txtFollowPlay.setChecked(false);
					btnPlay.setImageResource(R.mipmap.circle_broadcast_btn);
				}else{//继续播放
					btnPlay.setImageResource(R.mipmap.circle_timeout_btn);
					follow_play_pause = false;
					txtFollowPlay.setChecked(true);
					followMediaPlay.start();
				}
			}
		});
		
		//删除录音
		btnDeleteRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On confirm, playback is torn down, the record panel returns, the file is deleted
				// and the listener is told.
				DialogUtil.getConfirmDialog(context, "确定删除录音么？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TLog.log("删除录音文件:"+AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
								stopFollowSoundTask();
								if(followMediaPlay != null){
									followMediaPlay.stop();
									followMediaPlay.release();
									followMediaPlay = null;
								}
								follow_play_pause = false;
								follow_play_time = 0;
								txtFollowPlay.setChecked(false);
								btnPlay.setImageResource(R.mipmap.circle_broadcast_btn);
								playView.setVisibility(View.GONE);
								recordView.setVisibility(View.VISIBLE);
								File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
								if(file.exists())file.delete();
								listener.onDelete();
							}
						}).show();
			}
		});
		
		//保存录音
		btnSaveRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("保存录音");
				// Hands over the full path and the recorded seconds. The dismiss that follows
				// resets playback, because the play panel is the visible one.
				listener.onSave(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName,record_follow_time);
				dismiss();
			}
		});
		
		recordView = mMenuView.findViewById(R.id.view_record);
		txtRecord = (ToggleButton) recordView.findViewById(R.id.txt_record);
		btnRecord = (CheckBox) recordView.findViewById(R.id.btn_record);
		recordTimeView = (TextView) recordView.findViewById(R.id.txt_record_time);
		//录音
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when this runs, so checked means start and
				// unchecked means stop.
				if(btnRecord.isChecked()){
					record_follow_time = 0;
					txtRecord.setChecked(true);
					recordTimeView.setVisibility(View.VISIBLE);
					// Each recording gets a new name from the current milliseconds, replacing the
					// previous name held in this field.
					recordFileName = "android_follow_"+ System.currentTimeMillis()+".mp3";
					File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
					TLog.log("开始录音:"+AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
					record = new MP3Recorder(file);
					try {
						// If start throws, the error is only printed and the seconds ticker is not
						// started.
						record.start();
						startRecordFollowTask();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					TLog.log("录音结束");
					record.stop();
					
					stopRecordFollowTask();
					txtRecord.setChecked(false);
					recordTimeView.setVisibility(View.GONE);
					// The final recorded time is copied to the play panel before the record timer
					// text is reset, so the play panel first shows the clip's length.
					txtFollowPlayTimeView.setText(recordTimeView.getText());
					follow_play_total_time = record_follow_time;
					recordTimeView.setText("00:00");
					recordView.setVisibility(View.GONE);
					playView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * onSave receives the absolute file path and the length in seconds; onDelete is called after
	 * the file has been removed.
	 */
	public interface RecordPopupWindowListener{
		void onSave(String localPath,int record_follow_time);
		
		void onDelete();
	}
	
	public void show(View view) {
		// Anchors the popup at the bottom center of the window that holds the given view.
		this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	
//	录音跟读定时任务
	public void startRecordFollowTask(){
		// Cancelling first guarantees that at most one recording task is counting.
		stopRecordFollowTask();
		 recordFollowTask  = new TimerTask(){
			public void run() {
				record_follow_time++;
				recordFollowHandler.sendEmptyMessage(2);
				TLog.log("跟读录音中...."+record_follow_time);
			}
		};
		// The task first runs one second after it is scheduled, then every second, on the timer
		// thread. The label is therefore updated by a message to the handler rather than directly.
		timer.schedule(recordFollowTask, 1000, 1000);
	}
	
	public void stopRecordFollowTask(){
		if(recordFollowTask != null){
			recordFollowTask.cancel();
			recordFollowTask = null;
		}
	}
	
	//		播放定时任务
	public void startFollowSoundTask(){
		stopFollowSoundTask();
		playFollowTask  = new TimerTask(){
			public void run() {
				if(!follow_play_pause){
					follow_play_time++;
					// With a total of 3, ticks 1 to 3 post message 2 and show 00:01 to 00:03. Tick
					// 4 posts message 1, which cancels the task.
					if(follow_play_time > follow_play_total_time){
						playFollowHandler.sendEmptyMessage(1);
					}else {
						playFollowHandler.sendEmptyMessage(2);
						TLog.log("播放跟读中...."+follow_play_time);
					}
				}
			}
		};
		timer.schedule(playFollowTask, 1000, 1000);
	}
	
	public void stopFollowSoundTask(){
		if(playFollowTask != null){
			playFollowTask.cancel();
			playFollowTask = null;
		}
	}
	
	/**
	 * Created without a Looper argument, so the handler runs messages on the thread that
	 * constructs the popup. That keeps the TextView updates off the timer thread.
	 */
	Handler recordFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 计时完毕
				stopRecordFollowTask();
				break;
			case 2:// 更新时间
				// The seconds become milliseconds for the "mm:ss" format, for example 75 gives
				// 01:15. Minutes wrap after an hour; the format uses UTC, so no zone offset shifts
				// the result.
				Date date = new Date(record_follow_time*1000);
				SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
				sf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String str = sf.format(date);
				recordTimeView.setText(str);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	Handler playFollowHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 计时完毕
				stopFollowSoundTask();
				break;
			case 2:// 更新时间
				// Same seconds-to-"mm:ss" conversion as the recording handler, applied to the
				// playback counter.
				Date date = new Date(follow_play_time*1000);
				SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
				sf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String str = sf.format(date);
				txtFollowPlayTimeView.setText(str);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Cancels the shared timer, stops the player if it is playing and the recorder if it is
	 * recording, then deletes the file for the current recordFileName.
	 */
	public void destory(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(followMediaPlay != null && followMediaPlay.isPlaying()) followMediaPlay.stop();
		if(record != null && record.isRecording())record.stop();
		File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + recordFileName);
		if(file.exists())file.delete();
	}
	
	/**
	 * Only swaps panel visibility back to recording; counters, the player and the file are left as
	 * they are.
	 */
	public void reset(){
		recordView.setVisibility(View.VISIBLE);
		playView.setVisibility(View.GONE);
	}
	
}
