/*
 * Shows an incoming remote-lesson invitation from a teacher and waits for the user to answer or
 * decline. init registers with EventBus, reads the teacher from the intent extras, loads the
 * stored invitation by modelId and starts a looping ringtone. initView fills in the screen and
 * starts a one-second countdown. Answering calls the lesson-begin API and opens LessonActivity.
 * Declining or the countdown running out goes through cancel, which marks the invitation expired;
 * a type-1015 RtmpEvent just closes the screen. onDestroy stops the ringtone, timer and event
 * subscription.
 */
package com.tallelio.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.AppManager;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.MessageModel;
import com.tallelio.event.LessonInvateTimerEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;
import com.yuntongxun.IMChattingHelper;
import com.yuntongxun.SDKCoreHelper;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.kymjs.kjframe.widget.RoundImageView;

//远程上课
public class AnswerLessonActivity extends Activity {
	@Bind(R.id.img_avatar)
	RoundImageView imgAvatar;
	@Bind(R.id.txt_name)
	TextView txtName;
	@Bind(R.id.txt_time)
	TextView txtTime;
	@Bind(R.id.btn_cancel)
	ImageView btnCancel;
	@Bind(R.id.btn_answer)
	ImageView btnAnswer;

	@Bind(R.id.img_wave)
	ImageView imgWave;
	@Bind(R.id.txt_course_name)
	TextView courseNameView;

	public Activity aty;
	public String teacherName;
	public String teacherId;
	public String teacherAvatar;
	public String teacherType;
	String chatId;
	String purchaseNo;
	String courseName;

	MediaPlayer mediaPlayer;
	public String studentId;
	public String studentName;
	public String studentAvatar;
	public long modelId;
	Animation waveAnim;

	/**
	 * The countdown starts at 60 and the task lowers it once a second after a one-second delay.
	 * The first tick shows "59s", and the sixtieth, about a minute in, ends the invitation.
	 */
	int maxTime = 60;
	int time = maxTime;
	Timer timer = new Timer();
	TimerTask task = null;
	MessageModel model = null;

	@OnClick(R.id.btn_cancel)
	public void onCancel() {
		cancel();
	}

	/**
	 * The handler is created on the main thread with the activity, so messages posted from the
	 * timer thread are handled where views may be touched. A message with what 1 ends the
	 * invitation; what 2 refreshes the seconds label.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 1:
						// Stopping the task before cancel() keeps it from posting any more ticks
						// while the screen finishes.
						time = 0;
						stopTask();
						cancel();
						break;
					case 2:
						txtTime.setText(time + "s");
						break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG", getClass().getSimpleName());
		aty = this;
		setContentView(getLayoutId());
		ButterKnife.bind(this);
		init(savedInstanceState);
		initView();
	}

	protected int getLayoutId() {
		return R.layout.activity_answer_lesson;
	}

	protected void init(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		Bundle bd = this.getIntent().getExtras();
		teacherName = bd.getString("name");
		teacherId = bd.getString("uid");
		teacherAvatar = bd.getString("avatar");
		teacherType = bd.getString("userType");
		this.modelId = bd.getLong("modelId");
		studentId = AppContext.getUid();
		studentName = AppContext.getName();
		studentAvatar = AppContext.getAvatar();

		// This ActiveAndroid query selects the invitation row by its id; executeSingle returns the
		// match or null.
		From from = new Select().from(MessageModel.class)
				.where("Id = ?", this.modelId);
		model = from.executeSingle();
		try {
			// The ringtone is stopped and released in onDestroy.
			mediaPlayer = MediaPlayer.create(aty, R.raw.phonering);
			// The ring plays, looping, until this screen goes.
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
			TLog.log("播放phonering.mp3");
			// If no row matched, model is null and this line throws. The catch then leaves chatId,
			// purchaseNo and courseName null, with the ringtone already playing.
			JSONObject json = new JSONObject(model.content);
			this.chatId = json.optString("chat_id");
			this.purchaseNo = json.optString("purchase_no");
			this.courseName = json.optString("course_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initView() {
		// Stops a touch outside the window from closing the invitation without going through
		// cancel().
		this.setFinishOnTouchOutside(false);
		ImageLoader.getInstance().displayImage(teacherAvatar, imgAvatar);
		txtName.setText(teacherName);
		courseNameView.setText(courseName);
		waveAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lir = new LinearInterpolator();
		waveAnim.setInterpolator(lir);
		imgWave.startAnimation(waveAnim);
		task = new TimerTask() {
			@Override
			public void run() {
				time--;
				if (time <= 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
					TLog.log("等待接受." + time);
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	public void stopTask() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public void stopTimer() {
		if (timer != null) {
			// Purging and cancelling ends the timer's thread; nulling the field makes later calls
			// do nothing.
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the looping ring that init started; the null check covers MediaPlayer.create
		// returning null.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		stopTask();
		stopTimer();
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
		AppManager.getAppManager().finishActivity(this);
		TLog.log("onDestroy:" + this.getClass().getName());
		HttpApi.cancle(this);
		super.onDestroy();
	}

	@OnClick(R.id.btn_answer)
	public void onAnswer() {
		try {
			// 默认扬声器
			SDKCoreHelper.getVoIPSetManager().enableLoudSpeaker(true);
			ApiJsonResponse handler = createStartLessonHandler();
			// Passes the chat id and purchase number parsed from the stored invitation; the
			// handler's success path opens LessonActivity.
			HttpApi.lesson.begin(aty, this.teacherId, studentId, this.chatId, this.purchaseNo, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
		IMChattingHelper.sendChatMessage(1015, this.teacherId, "失效");

		if (model != null) {
			try {
				JSONObject json = new JSONObject(model.content);
				// Writes an expire_time of 0 back into the stored JSON and saves it. The
				// LessonInvateTimerEvent then carries the updated model to its subscribers.
				json.put("expire_time", 0);
				model.content = json.toString();
				model.save();
				LessonInvateTimerEvent event = new LessonInvateTimerEvent();
				event.model = model;
				EventBus.getDefault().post(event);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Finishes even when model is null or updating it failed.
		finish();
	}

	public ApiJsonResponse createStartLessonHandler() {
		ApiJsonResponse handler = new ApiJsonResponse() {
			@Override
			public void onStart() {
				showWaitDialog("连接中...");
			}

			@Override
			public void onFinish() {
				hideWaitDialog();
			}

			@Override
			public void onApiFailure(int errorNo, String strMsg) {
				AppContext.showToast(strMsg);
			}

			@Override
			public void onApiSuccess(JSONObject response) {
				int code = response.optInt("code");
				if (code != 0) {
					String message = response.optString("msg");
					AppContext.showToast(message);
					TLog.log(message);
				}
				// Forwards the same teacher uid, name, avatar and userType this screen was started
				// with.
				Intent intent = new Intent(aty, LessonActivity.class);
				intent.putExtra("uid", teacherId);
				intent.putExtra("name", teacherName);
				intent.putExtra("avatar", teacherAvatar);
				intent.putExtra("userType", teacherType);

				startActivity(intent);
				finish();
			}
		};
		return handler;
	}

	/****
	 * 处理异步消息
	 *
	 * @param event
	 */
	public void onEventMainThread(RtmpEvent event) {
		// 在ui线程执行
		if (AppContext.getUid() != null
				&& event.type == 1015) {
			TLog.log("取消了上课邀请");
			this.finish();
			return;
		}
	}

	private boolean _isVisible;
	private ProgressDialog _waitDialog;

	/**
	 * Builds the dialog once through DialogUtil, then updates its message on later calls; it
	 * returns null when _isVisible is false.
	 */
	public ProgressDialog showWaitDialog(String message) {
		if (_isVisible) {
			if (_waitDialog == null) {
				_waitDialog = DialogUtil.getWaitDialog(this, message);
			}
			if (_waitDialog != null) {
				_waitDialog.setMessage(message);
				_waitDialog.show();
			}

			return _waitDialog;
		}
		return null;
	}

	public void hideWaitDialog() {
		if (_isVisible && _waitDialog != null) {
			try {
				// Dropping the dismissed dialog means the next showWaitDialog builds a new one.
				_waitDialog.dismiss();
				_waitDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
