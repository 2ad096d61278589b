/*
 * Runs a chat screen between the signed-in student and one teacher during a lesson, with text,
 * image and voice messages, translation, recall, a voice call and a courseware panel. init reads
 * the teacher from the intent and registers with EventBus, initView builds the adapter, the popups
 * and the input box listeners, and initData loads stored messages into that adapter. An outgoing
 * message is saved locally with state 3 and shown at once; it is then sent through HttpApi, with
 * images and voice uploaded first. On success it gets state 1, the server time and a chat id, and
 * is relayed through IMChattingHelper. audioHandler times recordings, onActivityResult drives the
 * photo and courseware flows, and onDestroy undoes what init set up.
 */
package com.tallelio.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;
import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.chat.InputHelper;
import com.tallelio.chat.OnOperationListener;
import com.tallelio.chat.OnRecordListener;
import com.tallelio.chat.bean.Emojicon;
import com.tallelio.chat.bean.Faceicon;
import com.tallelio.chat.widget.SimapleChatKeyboard;
import com.tallelio.db.MessageModel;
import com.tallelio.event.LessonStartTimerEvent;
import com.tallelio.event.RealAudioEvent;
import com.tallelio.event.RecordTimeEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.adapter.LessonAdapter;
import com.tallelio.ui.fragment.PdfFragment;
import com.tallelio.ui.widget.EnterVoiceView;
import com.tallelio.ui.widget.MoveView;
import com.tallelio.ui.widget.PointerPopupWindow;
import com.tallelio.ui.widget.VoicePopupWindow;
import com.tallelio.util.AppUtil;
import com.tallelio.util.FileUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.MP3Player;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;
import com.yuntongxun.IMChattingHelper;
import com.yuntongxun.VoIPCallActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonActivity extends BaseActivity {
	@Bind(R.id.listview)
	ListView listView;
	@Bind(R.id.bar_head)
	ImageView teacherHeadView;
	@Bind(R.id.bar_txt_name)
	TextView teacherNameView;
	@Bind(R.id.bar_txt_time)
	TextView lessonTimeView;
	@Bind(R.id.bar_btn_collapse)
	ImageView barCollapseBtn;
	@Bind(R.id.bar_btn_call)
	ImageView barCallBtn;

	@Bind(R.id.chat_msg_input_box)
	SimapleChatKeyboard box;
	@Bind(R.id.pdf_content)
	ViewGroup pdfContentView;

	/**
	 * These two are looked up by id in initView, not bound. onActivityResult (code 100) and
	 * onClosePdf swap which of the two is visible.
	 */
	TextView btnOpenPdf;
	ImageView btnClosePdf;

	LessonAdapter adapter;
	MP3Player soundPlayer;
	DownloadManager downloadManager;

	/**
	 * The teacher fields come from intent extras in init, and the student fields come from
	 * AppContext. initView copies all six into the adapter, and the send methods use studentId and
	 * teacherId as sender and receiver.
	 */
	public String teacherName;
	public String teacherId;
	public String teacherAvatar;
	public String studentId;
	public String studentName;
	public String studentAvatar;
	public String teacherType;

	/**
	 * One popup is shared by all messages. createTxtMsgPopWindow fills these references, and the
	 * long-click handlers set their visibility for each message before the popup is shown.
	 */
	PointerPopupWindow msgPopWindow;
	VoicePopupWindow voicePopupWindow;
	MoveView moveView;
	EnterVoiceView enterVoiceView;
	View msgMenu;
	TextView reCallBtn;
	View spReCall;
	TextView translateBtn;
	TextView srcBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lesson;
	}

	/**
	 * Builds the single long-press menu. Every button reads its message from
	 * msgPopWindow.getUserData(), so a long-click handler must call setUserData before
	 * showAsPointer. Otherwise a button acts on whichever message was set last.
	 */
	public void createTxtMsgPopWindow() {
		LayoutInflater inflater = (LayoutInflater) aty
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_message_dialog, null);
		msgPopWindow = new PointerPopupWindow(aty);
		msgPopWindow.setContentView(contentView);
		TextView copyBtn = (TextView) contentView.findViewById(R.id.btn_copy);
		reCallBtn = (TextView) contentView.findViewById(R.id.btn_recall);
		translateBtn = (TextView) contentView.findViewById(R.id.btn_translate);
		srcBtn = (TextView) contentView.findViewById(R.id.btn_src);
		msgMenu = contentView.findViewById(R.id.popup_menu);
		spReCall = contentView.findViewById(R.id.sp_recall);
		TextView selTranslateBtn = (TextView) contentView
				.findViewById(R.id.btn_sel_translate);

		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageModel model = (MessageModel) msgPopWindow.getUserData();
				String content = model.getContentText();
				TLog.log("点击复制:" + content);
				// Only API levels above 11 use the ClipData clipboard. Level 11 and below take the
				// older text clipboard branch.
				if (Build.VERSION.SDK_INT > 11) {
					ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					c.setPrimaryClip(ClipData.newPlainText("data", content));
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(content);
				}
				msgPopWindow.dismiss();
			}
		});

		translateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.umengEvent(aty, "umeng_chat_msg_translate");
				TLog.log("点击翻译");
				MessageModel model = (MessageModel) msgPopWindow.getUserData();

				// State 3 marks a row whose translation is already being requested. A second tap
				// on Translate does nothing except close the menu.
				if (model.state == 3) { // 正在翻译
				} else {
					String content = model.getContentText();
					String query = AppUtil.getNoEmojiText(content);
					TLog.log("点击翻译:" + query);
					// Any value other than the empty string counts as a cached translation and is
					// simply shown again, with no request. That includes a null transText.
					// Otherwise the row is set to state 3 and redrawn before the request from en
					// to zh-CN, and the handler from createTranslateHandler sets it back to 1
					// either way.
					if (!"".equals(model.transText)) {
						model.transVisible = true;
						adapter.notifyDataSetChanged();
					} else {
						ApiJsonResponse handler = createTranslateHandler();
						handler.setUserData(model);

						model.state = 3;
						adapter.notifyDataSetChanged();
						HttpApi.translate.google(aty, "en", "zh-CN", query,
								handler);
					}
				}
				msgPopWindow.dismiss();
			}
		});

		srcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("点击还原");
				MessageModel message = (MessageModel) msgPopWindow
						.getUserData();
				message.transVisible = false;
				adapter.notifyDataSetChanged();
				msgPopWindow.dismiss();
			}
		});

		selTranslateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("点击分词翻译");
				msgPopWindow.dismiss();
				MessageModel model = (MessageModel) msgPopWindow.getUserData();
				Intent intent = new Intent(aty, SelectTranslateActivity.class);
				intent.putExtra("content",
						AppUtil.getNoEmojiText(model.getContentText()));
				startActivity(intent);
			}
		});

		reCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("点击撤回");
				msgPopWindow.dismiss();

				final MessageModel model = (MessageModel) msgPopWindow
						.getUserData();
				// Recall is allowed only up to MAX_RECALL_TIME after local_create_at. For example,
				// a message sent at t and recalled at t+61000 gives 61000 > 60000, so it is
				// refused; at exactly t+60000 it still proceeds.
				long send = model.local_create_at;
				long now = System.currentTimeMillis();
				if (now - send > MAX_RECALL_TIME) {
					showToast("发出的消息超出1分钟无法撤回");
					return;
				}
				// Only sent messages that have a server chat id other than empty or "0" can be
				// recalled. A received message passes the time check and then does nothing.
				if (model.isSend()) {
					if (!TextUtils.isEmpty(model.chatId)
							&& !"0".equals(model.chatId)) {
						// The recall is itself a chat of type 1029 whose content is the original
						// chat id. Only after the server accepts it is the same type relayed with
						// a {"chat_id": ...} body, and the local row is then changed to type 1029,
						// saved and redrawn.
						HttpApi.chat.create(aty, model.sender_uid,
								model.receiver_uid,
								1029, model.chatId,
								new ApiJsonResponse() {
									@Override
									public void onApiFailure(int code, String msg) {
										showToast(msg);
									}

									@Override
									public void onApiSuccess(JSONObject response) {
										IMChattingHelper
												.sendChatMessage(
														1029,
														model.created_at,
														teacherId,
														"{\"chat_id\":\""
																+ model.chatId
																+ "\"}");

										model.type = 1029;
										model.save();

										adapter.notifyDataSetChanged();
									}
								});
					} else {
						showToast("撤回失败");
					}
				}
			}
		});

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The starting intent must carry extras holding name, uid, avatar and userType; the
		// student side is taken from AppContext.
		AppContext.set("is_first_lesson", false);
		// 不显示浮窗
		isVisibleFloatWindow = false;
		Bundle bundle = getIntent().getExtras();
		teacherName = bundle.getString("name");
		teacherId = bundle.getString("uid");
		teacherAvatar = bundle.getString("avatar");
		teacherType = bundle.getString("userType");
		studentId = AppContext.getUid();
		studentName = AppContext.getName();
		studentAvatar = AppContext.getAvatar();
		downloadManager = new DownloadManager();
		soundPlayer = new MP3Player();
		// AppContext.lessonAty points at this activity until onDestroy sets it back to null.
		AppContext.lessonAty = this;

		// This call is paired with unregister in onDestroy. While registered, the three
		// onEventMainThread methods receive lesson timer, call state and lesson-end events.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initData() {
		// Selects this user's messages sent to or from the teacher, limited to types 1001, 1002
		// and 1003, newest first and capped at 30 rows. For example, with 45 stored rows the 30
		// newest are returned. Reversing them puts the oldest first, so the list ends at the
		// newest.
		From from = new Select()
				.from(MessageModel.class)
				.orderBy("created_at desc")
				.where("userid = ? and (sender_uid= ? or receiver_uid= ?) and (type = 1001 or type = 1002 or type = 1003 )",
						AppContext.getUid(), teacherId, teacherId).limit(30);

		TLog.log("SQL:" + from.toSql());
		List<MessageModel> list = from.execute();
		// An empty result leaves the adapter untouched. This method uses adapter, which is only
		// created in initView.
		if (list.size() > 0) {
			Collections.reverse(list);
			adapter.setDataSource(list);
			scrollMyListViewToBottom();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		createTxtMsgPopWindow();
		moveView = new MoveView(aty);
		enterVoiceView = new EnterVoiceView(aty);
		// The adapter receives both identities so it can tell the two sides of each message apart.
		// Its item callbacks come from getOnChatItemClickListener.
		adapter = new LessonAdapter(this);
		adapter.studentId = studentId;
		adapter.studentName = studentName;
		adapter.studentAvatar = studentAvatar;
		adapter.teacherId = teacherId;
		adapter.teacherName = teacherName;
		adapter.teacherAvatar = teacherAvatar;
		ImageLoader.getInstance().displayImage(teacherAvatar, teacherHeadView);
		teacherNameView.setText(teacherName);
		adapter.setOnChatItemClickListener(getOnChatItemClickListener());
		listView.setAdapter(adapter);

		btnClosePdf = (ImageView) findViewById(R.id.btn_close_pdf);
		btnOpenPdf = (TextView) findViewById(R.id.btn_open_pef);
		voicePopupWindow = new VoicePopupWindow(aty);
		// Collapsing the voice popup swaps it for the floating enterVoiceView and sets
		// REALAUDIO_SCALE to true. Tapping moveView reverses that and clears the flag. The check
		// below reads the flag to decide which of the two to restore.
		voicePopupWindow.setTeacherId(teacherId).setTeacherName(teacherName)
				.setTeacherHead(teacherAvatar)
				.setVoiceListener(new VoicePopupWindow.VoiceListener() {
					@Override
					public void onPackup() {
						voicePopupWindow.dismiss();
						moveView.addViewToScreen(enterVoiceView);
						AppContext.REALAUDIO_SCALE = true;
					}
				});

		moveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveView.getCreatView(aty).removeViewToScrenn(
						enterVoiceView);
				voicePopupWindow.show();
				AppContext.REALAUDIO_SCALE = false;
			}
		});
		initMessageInputToolBox();
		barCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A call is started only when no real-time audio session is active; otherwise the
				// tap is ignored.
				if (!AppContext.isRealAudio()) {
					Intent intent = new Intent(AppContext.getInstance(),
							VoIPCallActivity.class);
					intent.putExtra("uid", teacherId);
					intent.putExtra("name", teacherName);
					intent.putExtra("avatar", teacherAvatar);
					startActivity(intent);
				}
			}
		});
		barCollapseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("显示上课浮动窗");
				// Collapsing only closes the screen. onDestroy then calls showLessonDesk with the
				// teacher's details.
				finish();
			}
		});

		// When a call is already running as the screen opens, after 800 ms either the floating
		// view or the full popup is shown again, chosen by REALAUDIO_SCALE.
		if (AppContext.isRealAudio()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (AppContext.REALAUDIO_SCALE) {
						moveView.addViewToScreen(enterVoiceView);
					} else {
						voicePopupWindow.show();
					}
				}
			}, 800);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideWaitDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Wires the chat keyboard: sending, emoji input, function shortcuts, face data, the input
	 * translation toggle, photo, camera, reward and voice recording.
	 */
	private void initMessageInputToolBox() {
		box.setOnOperationListener(new OnOperationListener() {
			@Override
			public void send(String content) {
				doSendTxtMessage();
			}

			@Override
			public void selectedFace(Faceicon content) {
			}

			@Override
			public void selectedEmoji(Emojicon emoji) {
				EditText editText = box.getEditTextBox();
				InputHelper.input2OSC(editText, emoji);
			}

			@Override
			public void selectedBackSpace(Emojicon back) {
			}

			@Override
			public void selectedFunction(int index) {
				// The panel is hidden first. Index 0 opens the learning record, index 1 opens the
				// learning material, and any other index is ignored.
				box.hideLayout();
				switch (index) {
				case 0:
					TLog.log("打开学习记录");
					Intent intent = new Intent(aty,
							LearningRecordActivity.class);
					startActivity(intent);
					break;
				case 1:
					TLog.log("打开学习库");
					Intent intent1 = new Intent(aty,
							LearningMaterialActivity.class);
					startActivity(intent1);
					break;
				default:
					break;
				}
			}
		});

		// 设置表情来源的数据
		List<String> faceCagegory = new ArrayList<String>();
		// Only non-hidden entries of this folder become face categories. If the path is not a
		// directory, setFaceData receives an empty list.
		File faceList = new File("");
		if (faceList.isDirectory()) {
			for (File folder : faceList.listFiles()) {
				if (!folder.isHidden()) {
					faceCagegory.add(folder.getAbsolutePath());
				}
			}
		}
		box.setFaceData(faceCagegory);
		// Touching the message list closes the input panel and the soft keyboard. Returning false
		// lets the list still scroll and handle its own clicks.
		listView.setOnTouchListener(getOnTouchListener());
		final CheckBox translateBtn = box.getTranslateButton();
		translateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking the toggle replaces the input with its zh-CN to en translation.
				// lastInput keeps the original so that unchecking restores it. Text that is empty
				// once emoji are removed unchecks the toggle again and sends no request.
				if (translateBtn.isChecked()) {
					Editable srcText = box.getEditTextBox().getText();
					String query = AppUtil.getNoEmojiText(srcText.toString());
					if (query.equals("")) {
						showToast("请输入翻译内容");
						translateBtn.setChecked(false);
						return;
					}
					// 发送翻译
					box.lastInput = srcText;

					HttpApi.translate.google(aty, "zh-CN", "en", query,
							new ApiJsonResponse() {
								@Override
								public void onStart() {
									super.onStart();
									// While the request runs the toggle is hidden and the progress
									// bar takes its place. Both the success and failure callbacks
									// swap them back.
									translateBtn.setVisibility(View.GONE);
									box.getProgressBar().setVisibility(
											View.VISIBLE);
								}

								@Override
								public void onApiSuccess(JSONObject response) {
									super.onApiSuccess(response);
									translateBtn.setVisibility(View.VISIBLE);
									box.getProgressBar()
											.setVisibility(View.GONE);
									try {
										JSONArray array = response
												.optJSONObject("data")
												.optJSONArray("translations");
										if (array.length() > 0) {
											String str = array.getJSONObject(0)
													.optString("translatedText");
											box.getEditTextBox().setText(str);
										} else {
											// An empty translations array or a parsing error goes
											// through onApiFailure(-1, ...). That unchecks the
											// toggle but, as overridden here, shows no message.
											onApiFailure(-1, "翻译失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
										onApiFailure(-1, "翻译失败");
									}
								}

								@Override
								public void onApiFailure(int code, String msg) {
									translateBtn.setChecked(false);
									translateBtn.setVisibility(View.VISIBLE);
									box.getProgressBar().setVisibility(
											View.GONE);
								}
							});
					AppUtil.umengEvent(aty, "umeng_chat_text_translate");
				} else {
					box.getEditTextBox().setText(box.lastInput);
				}
			}
		});

		box.getPhotoButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("打开图片");
				startImagePick();
			}
		});

		box.getCameraButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("打开相机");
				startTakePhoto();
			}
		});

		box.getRewardButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TLog.log("打赏");
				// Rewards are refused while AppContext reports a lesson in progress.
				if (AppContext.getInstance().isLessonning()) {
					showToast("您正在上课中，请下课后使用此功能！");
				} else {
					Intent intent = new Intent(aty, RewardActivity.class);
					intent.putExtra("teacher_id", teacherId);
					startActivity(intent);
				}
			}
		});
		// onDown stops any playback, notes the start time and starts recording to
		// android_<studentId>_<millis>.mp3. It then sends what=1 so audioHandler resets
		// alreadySend and starts the 200 ms ticks.
		box.setOnRecordListener(new OnRecordListener() {
			@Override
			public void onDown(View view) {
				TLog.log("ACTION_DOWN=======");
				if (soundPlayer.isPlaying()) {
					soundPlayer.stopPlay();
				}
				soundLastTime = getCurrentTime();
				soundFileName = "android_" + studentId + "_"
						+ (new Date()).getTime() + ".mp3";
				soundPlayer.startRecord(soundFileName);

				Message msg = new Message();
				msg.what = 1;
				audioHandler.sendMessage(msg);
			}

			@Override
			public void onUp(View view, boolean inRange) {
				// During a live call, releasing the button stops the recording and sends nothing.
				if (AppContext.isRealAudio()) { // 说明正在通话
					showToast("实时语音通话中，请挂断后使用");
					Message stopMsg = new Message();
					stopMsg.what = 3;
					audioHandler.sendMessage(stopMsg);
					soundPlayer.stopRecod();
					return;
				}
				TLog.log("ACTION_UP=======");
				// alreadySend is true when audioHandler already sent this recording at the
				// 60-second limit, so releasing afterwards does not send it twice. Each press
				// resets it through what=1.
				if (!alreadySend) {
					Message msg = new Message();
					msg.what = 3;
					audioHandler.sendMessage(msg);

					soundPlayer.stopRecod();
					// Releasing outside the button (inRange false) stops the recording and sends
					// nothing.
					if (inRange) {
						long current = getCurrentTime();
						// Integer division truncates to whole seconds. For example, 1900 ms gives
						// 1 and is sent with time 1, while 950 ms gives 0 and the file is deleted.
						long time = (current - soundLastTime) / 1000;
						if (time < 1) { // 不能小于1秒的语音信息
							FileUtil.deleteFileWithPath(AppConfig.DEFAULT_SAVE_AUDIO_PATH
									+ soundFileName);
							return;
						}
						try {
							// The url stays empty until upload. sendSoundMessage reads name to
							// find the file under DEFAULT_SAVE_AUDIO_PATH and passes time along
							// with the upload.
							JSONObject json = new JSONObject();
							json.put("time", time);
							json.put("url", "");
							json.put("name", soundFileName);
							String content = json.toString();
							MessageModel model = new MessageModel(studentId,
									teacherId, 1003,
									3, content,
									getCurrentTime());
							model.save();
							adapter.addDataSource(model);
							scrollMyListViewToBottom();
							sendSoundMessage(aty, model);
							alreadySend = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onCancel(View view) {
				TLog.log("ACTION_CANCEL=======");
				Message msg = new Message();
				msg.what = 3;
				audioHandler.sendMessage(msg);
				soundPlayer.stopRecod();
			}

			@Override
			public void onEnter(View view) {
				TLog.log("进入了");
			}

			@Override
			public void onExit(View view) {
				TLog.log("离开了");
			}
		});
	}

	private View.OnTouchListener getOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TLog.log("touch========");
				// box is checked for null because this listener can fire after the bound fields
				// have been set back to null.
				if (box != null) {
					box.hideLayout();
					box.hideKeyboard(aty);
				}
				return false;
			}
		};
	}

	/**
	 * An Enter key press anywhere on the screen sends the typed text and consumes the event, so
	 * Enter never reaches the EditText as a newline. Key releases and other keys go through the
	 * normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKey = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			doSendTxtMessage();
			dispatchKey = true;
		} else {
			dispatchKey = super.dispatchKeyEvent(event);
		}
		return dispatchKey;
	}

	/**
	 * Blank input is ignored. Otherwise the translate toggle is unchecked and the box cleared,
	 * then the message is saved with state 3 and shown before any network call. That way it
	 * appears at once and stays in the list, available for resend, if sending fails.
	 */
	public void doSendTxtMessage() {
		String text = box.getEditTextBox().getText().toString();
		if (!android.text.TextUtils.isEmpty(text)) {
			AppUtil.umengEvent(aty, "umeng_msg_send_text");
			box.getTranslateButton().setChecked(false);
			TLog.log("发送文字信息:" + text);
			box.getEditTextBox().setText("");
			String content = AppUtil.buildTalkContent(text);
			MessageModel model = new MessageModel(studentId, teacherId,
					1001, 3, content,
					getCurrentTime());
			model.save();
			adapter.addDataSource(model);
			scrollMyListViewToBottom();
			sendTxtMessage(aty, model);
		}
	}

	/**
	 * The model travels as the handler's user data, so the callback updates the same instance the
	 * adapter shows. On success it takes the server's create_at and chat_id, gets state 1, is
	 * saved and is relayed through IMChattingHelper. The return value is true as soon as the
	 * request is queued, whatever its outcome.
	 */
	public boolean sendTxtMessage(final Context ctx, final MessageModel model) {
		ApiJsonResponse sendTextHandler = new ApiJsonResponse() {
			@Override
			public void onApiFailure(int code, String msg) {
				AppUtil.umengEvent(ctx, "umeng_qa_class_failed");
				TLog.log("发送文本失败");
				showToast(msg);
				updateUserDataModelFail(adapter);
			}

			@Override
			public void onApiSuccess(JSONObject response) {
				TLog.log("发送文本成功");
				long time = response.optLong("create_at");
				String chatId = response.optString("chat_id");
				MessageModel model = (MessageModel) getUserData();
				model.state = 1;
				model.created_at = time;
				model.chatId = chatId;
				model.save();
				adapter.notifyDataSetChanged();
				IMChattingHelper.sendChatMessage(model);
			}
		};
		sendTextHandler.setUserData(model);
		HttpApi.chat.create(ctx, model.sender_uid, model.receiver_uid,
				model.type, model.content, sendTextHandler);
		return true;
	}

	/**
	 * Sending an image takes two requests: the file is uploaded first, and only an upload reply
	 * with err_code "0" leads to chat creation, with that whole reply as content. This returns
	 * false when the content cannot be parsed or the file is missing (the row then gets state 2).
	 * It returns true once the upload has been attempted.
	 */
	public boolean sendImgMessage(final Context ctx, final MessageModel model) {
		boolean result = false;
		String path = "";
		int height = 320;
		int width = 426;
		try {
			JSONObject json = new JSONObject(model.content);
			JSONObject data = json.optJSONObject("data");
			path = data.optString("relative_url");
			// optInt yields 0 for a missing key, so the initial 320 and 426 are replaced whenever
			// parsing gets this far.
			height = data.optInt("image_height");
			width = data.optInt("image_width");
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		File protraitFile = new File(path);
		if (StringUtil.isEmpty(model.content) || !protraitFile.exists()) {
			showToast("图像不存在，上传失败");
			model.state = 2;
			model.save();
			adapter.notifyDataSetChanged();
			return result;
		}
		ApiJsonResponse sendImageHandler = new ApiJsonResponse() {
			@Override
			public void onApiFailure(int code, String msg) {
				TLog.log("发送图片失败");
				showToast(msg);
				updateUserDataModelFail(adapter);
			}

			@Override
			public void onApiSuccess(JSONObject response) {
				TLog.log("发送图片成功");
				long time = response.optLong("create_at");
				String chatId = response.optString("chat_id");
				model.state = 1;
				model.created_at = time;
				model.chatId = chatId;
				model.save();
				adapter.notifyDataSetChanged();
				// 发送即时消息
				String content = response.optString("content");
				model.content = content;
				IMChattingHelper.sendChatMessage(model);
			}
		};
		ApiTextReponse uploadHandler = new ApiTextReponse() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast("图片上传失败");
				updateUserDataModelFail(adapter);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String code = json.optString("err_code");
					String msg = json.optString("msg");
					if ("0".equals(code)) {
						HttpApi.chat.create(ctx, model.sender_uid,
								model.receiver_uid, model.type, responseString,
								sendImageHandler);
					} else {
						showToast(msg);
						updateUserDataModelFail(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送图片失败");
					updateUserDataModelFail(adapter);
				}
			}
		};
		sendImageHandler.setUserData(model);
		uploadHandler.setUserData(model);
		try {
			HttpApi.file.imageUpload(aty, width, height, protraitFile,
					uploadHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast("图像不存在，上传失败");
			model.state = 2;
			model.save();
			adapter.notifyDataSetChanged();
		}
		return result = true;
	}

	/**
	 * Sending voice works the same two-step way as images: the file named in content is uploaded
	 * with its duration, and the upload reply becomes the content of a type 1003 chat. The chat
	 * reply's content then replaces it before relaying. Any exception while reading content or
	 * starting the upload marks the row with state 2. The method returns true in every case.
	 */
	public boolean sendSoundMessage(final Context ctx, final MessageModel model) {
		AppUtil.umengEvent(aty, "umeng_msg_send_sound");
		ApiJsonResponse sendSoundHandler = new ApiJsonResponse() {
			@Override
			public void onApiFailure(int code, String msg) {
				TLog.log("发送语音失败");
				showToast(msg);
				updateUserDataModelFail(adapter);
			}

			@Override
			public void onApiSuccess(JSONObject response) {
				TLog.log("发送语音成功");

				long time = response.optLong("create_at");
				String chatId = response.optString("chat_id");
				MessageModel model = (MessageModel) getUserData();

				model.state = 1;
				model.created_at = time;
				model.chatId = chatId;
				model.save();

				adapter.notifyDataSetChanged();
				// 发送即时消息
				String content = response.optString("content");
				model.content = content;
				IMChattingHelper.sendChatMessage(model);
			}
		};

		ApiTextReponse uploadHandler = new ApiTextReponse() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
				showToast("发送失败");
				updateUserDataModelFail(adapter);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				TLog.log("json:" + responseString);
				try {
					// A parse error or an err_code other than "0" takes the failure path.
					JSONObject json = new JSONObject(responseString);
					if (!"0".equals(json.optString("err_code"))) {
						AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
						showToast(json.optString("msg"));
						updateUserDataModelFail(adapter);
						return;
					}
					// content is overwritten before the chat request, so a later resend of this
					// row parses the upload reply instead of the original {"time","url","name"}
					// JSON.
					MessageModel model = (MessageModel) getUserData();
					model.content = responseString;
					HttpApi.chat.create(ctx, studentId, teacherId,
							1003, responseString,
							sendSoundHandler);
				} catch (JSONException e) {
					AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
					e.printStackTrace();
					showToast("发送语音失败");
					updateUserDataModelFail(adapter);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

		};
		try {
			JSONObject json = new JSONObject(model.content);
			String fileName = json.optString("name");
			File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + fileName);
			String time = json.optString("time");
			sendSoundHandler.setUserData(model);
			uploadHandler.setUserData(model);
			TLog.log("上传声音文件：" + file.getName() + " size:" + file.length());
			HttpApi.file.soundUpload(aty, file, time, uploadHandler);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
			showToast("发送失败");
			model.state = 2;
			model.save();
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Both branches use request code 2, whose result in onActivityResult goes on to cropping.
	 * Before KitKat a generic GET_CONTENT chooser is used; from KitKat on, a pick from the
	 * external image store.
	 */
	private void startImagePick() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					2);
		}
	}

	/**
	 * The photo is only taken when external storage is mounted. The file is named from a timestamp
	 * to the second. theLarge keeps the full path because the camera result for request code 1
	 * does not return it.
	 */
	private void startTakePhoto() {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtil.isEmpty(savePath)) {
			showToast("无法保存照片，请检查SD卡是否挂载");
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "tw_" + timeStamp + ".jpg";// 照片命名
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Decides where the crop result is written and stores that in cropUri, which case 0 of
	 * onActivityResult reads. The extension is copied from the source image and defaults to jpg;
	 * for example, a .png source gives tw_crop_<timestamp>.png. When storage is not mounted the
	 * method returns null and cropUri keeps its previous value.
	 */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			showToast("无法保存，请检查SD卡是否挂载");
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtil.isEmpty(thePath)) {
			thePath = ImageUtil.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "tw_crop_" + timeStamp + "." + ext;
		// 裁剪图片的绝对路径
		String protraitPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + cropFileName;
		cropUri = Uri.fromFile(new File(protraitPath));

		return this.cropUri;
	}

	/**
	 * Starts the system crop screen with request code 0. getUploadTempFile also sets cropUri here,
	 * so the crop result can be found when it returns.
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// 设置数据源
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");// 设置crop=true才会有界面，才可以裁剪
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick, photo, crop or courseware
		// selection does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 剪切图片返回
				// Builds the data object that sendImgMessage parses: relative_url is the local
				// crop path, and the size is read from the decoded bitmap. The bitmap is recycled
				// once its size is stored. Any failure, such as an unreadable file, is caught and
				// no message is created.
				if (cropUri != null) {
					AppUtil.umengEvent(aty, "umeng_msg_send_image");
					TLog.log("保存路径:" + cropUri.getPath());
					try {
						Bitmap bitmap = ImageUtil.getBitmapByPath(cropUri
								.getPath());
						JSONObject dataJSON = new JSONObject();
						dataJSON.put("relative_url", cropUri.getPath());
						dataJSON.put("image_height", bitmap.getHeight());
						dataJSON.put("image_width", bitmap.getWidth());
						JSONObject json = new JSONObject();
						json.put("data", dataJSON);
						bitmap.recycle();
						MessageModel model = new MessageModel(studentId,
								teacherId, 1002,
								3, json.toString(),
								getCurrentTime());
						model.save();
						adapter.addDataSource(model);
						scrollMyListViewToBottom();
						box.hideLayout();
						this.sendImgMessage(aty, model);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:// 拍照完成回调
				TLog.log("拍照原图路径:" + theLarge);
				// Photo flow: the camera has written to theLarge, which is then passed to
				// cropping.
				Uri uri = Uri.fromFile(new File(theLarge));
				startActionCrop(uri);// 裁剪图片
				break;
			case 2:// 选择图片回调
				// Pick flow: the chosen image's Uri goes straight to cropping.
				startActionCrop(data.getData());// 裁剪图片
				break;
			// This result comes from SelectMaterialActivity, started by onOpenPdf. Its url, size
			// and title become the PdfFragment's arguments, and the panel is shown with the open
			// button hidden. replace drops any fragment shown earlier under the "pdf" tag.
			case 100:
				Bundle bundle = data.getExtras();
				String url = bundle.getString("url");
				long size = bundle.getLong("size");
				String title = bundle.getString("title");
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("size", size);
				intent.putExtra("title", title);
				btnClosePdf.setVisibility(View.VISIBLE);
				btnOpenPdf.setVisibility(View.GONE);
				pdfContentView.setVisibility(View.VISIBLE);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				PdfFragment fragment = new PdfFragment();
				transaction.replace(R.id.pdf_content, fragment, "pdf");
				transaction.commitAllowingStateLoss();
				fragment.setArguments(intent.getExtras());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles taps and long presses on chat rows. Each handler reads its message by position from
	 * the adapter's data source.
	 */
	private TalkActivity.OnChatItemClickListener getOnChatItemClickListener() {
		return new TalkActivity.OnChatItemClickListener() {
			@Override
			public void onSoundClick(View view, int position) {
				if (AppContext.isRealAudio()) { // 说明正在通话
					showToast("实时语音通话中，请挂断后播放");
					return;
				}
				MessageModel model = (MessageModel) adapter.getDataSource()
						.get(position);
				// The first playback clears sound_unread and saves it, so the unread mark stays
				// cleared after a reload.
				if (model.sound_unread) {
					model.sound_unread = false;
					model.save();
					adapter.notifyDataSetChanged();
				}
				TLog.log(model.content);
				try {
					String fileName = "";
					String url = "";
					JSONObject json = new JSONObject(model.content);
					// Type 1003 keeps name and url at the top level, while type 1025 keeps them in
					// a JSON string under voice_url. Any other type leaves both empty.
					if (model.type == 1003) {
						fileName = json.optString("name");
						url = json.optString("url");
					} else if (model.type == 1025) {
						String voiceUrl = json.optString("voice_url");
						JSONObject obj = new JSONObject(voiceUrl);
						url = obj.optString("url");
						fileName = obj.optString("name");
					}

					TLog.log("点击语音聊天内容 postion:" + position + " filename:"
							+ fileName);
					// Tapping the clip that is playing stops it. Otherwise the animation matching
					// the message side is started along with playback.
					if (soundPlayer.isPlaying()
							&& fileName.equals(soundPlayer.getPlayName())) {
						soundPlayer.stopPlay();
					} else {
						ImageView imageView = (ImageView) view
								.findViewById(R.id.chat_item_sound_icon);
						if (model.isSend()) {
							imageView.setImageResource(R.drawable.sound_right_anim);
						} else {
							imageView.setImageResource(R.drawable.sound_left_anim);
						}
						AnimationDrawable animationDrawable = (AnimationDrawable) imageView
								.getDrawable();
						String path = AppConfig.DEFAULT_SAVE_AUDIO_PATH
								+ fileName;
						File file = new File(path);
						// A local path that resolves outside the audio folder is never read, and
						// the url is streamed instead. An existing local file is played from disk.
						// A missing one is streamed and also downloaded to path, keyed by the
						// message id, so the next tap plays it locally. An IOException here is
						// caught below and shows a playback error.
						if (!isInAudioFolder(path)) {
							soundPlayer.startPlay(url, animationDrawable);
						} else if (file.exists()) {
							soundPlayer.startPlay(path, animationDrawable);
						} else {
							soundPlayer.startPlay(url, animationDrawable);
							int downloadId = model.getId().intValue();
							DownloadRequest request = new DownloadRequest()
									.setDownloadId(downloadId).setUrl(url)
									.setDestFilePath(path)
									.setDownloadListener(new DownloadListener() {
										@Override
										public void onStart(int downloadId,
												long totalBytes) {
											TLog.log("开始下载语音文件 id:"
													+ downloadId);
										}

										@Override
										public void onRetry(int downloadId) {
										}

										@Override
										public void onProgress(int downloadId,
												long bytesWritten,
												long totalBytes) {
										}

										@Override
										public void onSuccess(int downloadId,
												String filePath) {
											TLog.log("下载语音文件完成 id:"
													+ downloadId);
										}

										@Override
										public void onFailure(int downloadId,
												int statusCode,
												String errMsg) {
										}
									});
							downloadManager.add(request);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("播放语音失败");
				}
			}

			@Override
			public void onAvatarClick(View view, int position) {
			}

			@Override
			public void onRewardClick(View view, int position) {
			}

			// The row goes back to state 3 and is saved, then it is sent again by the method for
			// its type. Types other than 1001, 1002 and 1003 are only redrawn.
			@Override
			public void onReSendClick(View view, int position) {
				MessageModel model = (MessageModel) adapter.getDataSource()
						.get(position);
				TLog.log("消息重发 id:" + model.getId());
				model.state = 3;
				model.save();
				if (model.type == 1001) {
					sendTxtMessage(aty, model);
				} else if (model.type == 1002) {
					sendImgMessage(aty, model);
				} else if (model.type == 1003) {
					sendSoundMessage(aty, model);
				}
				adapter.notifyDataSetChanged();
			}

			// Shows the full menu for a text message. Recall is offered only for sent messages
			// with a chat id other than empty or "0", and Translate or Original is shown depending
			// on transVisible.
			@Override
			public void onTextLongClick(View view, int position) {
				TLog.log("点击文字聊天内容 postion:" + position);
				MessageModel model = (MessageModel) adapter.getDataSource()
						.get(position);
				msgMenu.setVisibility(View.VISIBLE);
				if (model.isSend()) {
					reCallBtn.setVisibility(View.VISIBLE);
					spReCall.setVisibility(View.VISIBLE);
				} else {
					reCallBtn.setVisibility(View.GONE);
					spReCall.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(model.chatId) || "0".equals(model.chatId)) {
					reCallBtn.setVisibility(View.GONE);
					spReCall.setVisibility(View.GONE);
				}
				if (model.transVisible) {
					srcBtn.setVisibility(View.VISIBLE);
					translateBtn.setVisibility(View.GONE);
				} else {
					srcBtn.setVisibility(View.GONE);
					translateBtn.setVisibility(View.VISIBLE);
				}
				msgPopWindow.setUserData(model);
				msgPopWindow.showAsPointer(view);
			}

			// For images only the recall action is shown, and only for sent messages with a usable
			// chat id; other long presses are ignored.
			@Override
			public void onImageLongClick(View view, int position) {
				TLog.log("长按图片");
				MessageModel model = (MessageModel) adapter.getDataSource()
						.get(position);
				if (model.isSend() && !TextUtils.isEmpty(model.chatId)
						&& !"0".equals(model.chatId)) {
					msgMenu.setVisibility(View.GONE);
					spReCall.setVisibility(View.GONE);
					reCallBtn.setVisibility(View.VISIBLE);
					msgPopWindow.setUserData(model);
					msgPopWindow.showAsPointer(view);
				}
			}

			// For voice messages the menu works as it does for images: recall only, for sent
			// messages with a usable chat id.
			@Override
			public void onSoundLongClick(View view, int position) {
				TLog.log("长按声音");
				MessageModel model = (MessageModel) adapter.getDataSource()
						.get(position);
				if (model.isSend() && !TextUtils.isEmpty(model.chatId)
						&& !"0".equals(model.chatId)) {
					msgMenu.setVisibility(View.GONE);
					spReCall.setVisibility(View.GONE);
					reCallBtn.setVisibility(View.VISIBLE);
					msgPopWindow.setUserData(model);
					msgPopWindow.showAsPointer(view);
				}
			}

			// Collects the URLs of every image in the list, in list order, for the viewer. Type
			// 1002 uses data.relative_url and type 1025 uses relative_url inside a picture_url
			// JSON string. Only values starting with http or / are kept, and a row that fails to
			// parse is skipped. If name is not among them, index is -1.
			@Override
			public void onImageClick(View view, int position, String name) {
				TLog.log("点击图片聊天内容 postion:" + position);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < adapter.getCount(); i++) {
					try {
						MessageModel model = (MessageModel) adapter
								.getDataSource().get(i);
						String content = model.content;
						String url = "";
						if (model.type == 1002) {
							url = new JSONObject(content).optJSONObject("data")
									.optString("relative_url");
							if (url.startsWith("http") || url.startsWith("/")) {
								list.add(url);
							}
							TLog.log("id" + model.getId() + " type"
									+ model.type + " url " + url);
						} else if (model.type == 1025) {
							JSONObject json = new JSONObject(content);
							if (StringUtil.isEmpty(json
									.optString("picture_url"))) {
								continue;
							}
							url = new JSONObject(json.optString("picture_url"))
									.optString("relative_url");
							if (url.startsWith("http") || url.startsWith("/")) {
								TLog.log("查看图片:" + content);
								list.add(url);
							} else {
								TLog.log("查看图片err:" + content);
							}
							TLog.log("id" + model.getId() + " type"
									+ model.type + " url " + url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int index = list.indexOf(name);
				TLog.log(index + "=name=" + name);
				String[] toBeStored = list.toArray(new String[list.size()]);
				Intent intent = new Intent(aty, ImageBowerActivity.class);
				intent.putExtra("url", toBeStored);
				intent.putExtra("index", index);
				startActivity(intent);
			}

			@Override
			public void onInvateClick(View view, int position, int chatId) {
			}

			@Override
			public void onInvateCancelClick(View view, int position) {
			}

			@Override
			public void onEvaluatClick(View view, int position, String chatId,
					String lessonId) {
			}

			@Override
			public void onLearnHistory(View view, int position, String recordId) {
			}

			@Override
			public void onTeachLib(View view, int position) {
			}

		};
	}

	/**
	 * The selection is posted so that it runs after the list has taken in the new item count. The
	 * nulls are checked again because the runnable runs later. For example, with 31 items it
	 * selects position 30.
	 */
	public void scrollMyListViewToBottom() {
		if (listView != null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null && adapter != null) {
						listView.setSelection(adapter.getCount() - 1);
					}
				}
			});
		}
	}

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before the comparison. The trailing
	 * separator keeps a sibling folder with the same prefix from matching: with base /a/audio/,
	 * the path /a/audio2/x.mp3 is rejected.
	 */
	private static boolean isInAudioFolder(String path) throws IOException {
		String base = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH)
				.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * Appends a message delivered from outside this screen and scrolls to it.
	 */
	public void addMessage(MessageModel model) {
		TLog.log("添加消息");
		adapter.addDataSource(model);
		scrollMyListViewToBottom();
	}

	/**
	 * Finds the displayed instance through indexOf, which uses MessageModel's equals, and copies
	 * the changed fields into it. A message that is not in the list is ignored.
	 */
	public void updateMessage(MessageModel model) {
		TLog.log("修改消息");
		int index = adapter.getDataSource().indexOf(model);
		if (index != -1) {
			MessageModel m = (MessageModel) adapter.getDataSource().get(index);
			m.type = model.type;
			m.content = model.content;
			m.created_at = model.created_at;
			m.local_create_at = model.local_create_at;
			m.chatId = model.chatId;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ends the lesson on the server. Closing the screen is left to stopLessonHandler.onFinish,
	 * which runs whatever the outcome.
	 */
	@OnClick(R.id.bar_btn_stop)
	public void onStopLesson() {
		TLog.log("点击结束上课");
		HttpApi.lesson.end(aty, AppContext.currentLessonId,
				teacherId, studentId, AppContext.currentClassType,
				stopLessonHandler);

	}

	// 结束上课回调
	private final ApiJsonResponse stopLessonHandler = new ApiJsonResponse() {

		// A wait dialog covers the request. onFinish hides it and finishes the activity after
		// either success or failure.
		@Override
		public void onStart() {
			showWaitDialog("关闭上课中，请稍后...");
		}

		@Override
		public void onApiFailure(int code, String msg) {
			TLog.log(msg);
			showToast(msg);
			// Failure code 10030 still stops the lesson timer, as success does; any other failure
			// leaves it running.
			if (code == 10030) {
				AppContext.getInstance().stopLessonTimer(null);
			}
		}

		@Override
		public void onApiSuccess(JSONArray response) {
			AppContext.getInstance().stopLessonTimer(null);
		}

		@Override
		public void onFinish() {
			hideWaitDialog();
			finish();
		}
	};

	// 录音的总时长
	long totalAudioTime = 0;

	// 语音振幅的获取与录音的时长计算
	TimerTask audioTask = null;
	/**
	 * audioTimer is shared by all recordings. onDestroy cancels it and sets it to null, and the
	 * null check before schedule stops a late what=1 from using it afterwards.
	 */
	Timer audioTimer = new Timer();
	/**
	 * Drives recording: what=1 starts a 200 ms tick, what=2 handles each tick and what=3 stops the
	 * ticks. The TimerTask runs on the timer's thread and only posts what=2 back here, so the UI
	 * work and the message sending stay on this handler's thread.
	 */
	Handler audioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 开始按录下
				alreadySend = false;
				totalAudioTime = 0;
				// Any previous task is cancelled first, so only one tick task runs at a time even
				// if a new press arrives before what=3.
				if (audioTask != null) {
					audioTask.cancel();
					audioTask = null;
				}
				audioTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = soundPlayer.getVolume();
						audioHandler.sendMessage(msg);
					}
				};
				if (audioTimer != null) {
					audioTimer.schedule(audioTask, 0, 200);
				}
				break;
			case 2: // 录音中
				// Each tick adds 200 ms. Formatting in UTC keeps the time zone offset out of the
				// mm:ss text, so 12400 ms shows as 00:12, which is posted as a RecordTimeEvent.
				totalAudioTime += 200;
				Date date = new Date(totalAudioTime);
				SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
				sf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String timeText = sf.format(date);
				RecordTimeEvent event = RecordTimeEvent.create();
				event.time = timeText;
				EventBus.getDefault().post(event);
				// After 300 ticks (60000 ms) the recording is stopped and sent as a 60-second
				// voice message. alreadySend is set to true so that the later release does not
				// send it again.
				if (totalAudioTime >= 60000L) { // 录音最长为60秒
					showToast("语音最长可录制60秒");
					if (audioTask != null) {
						audioTask.cancel();
						audioTask = null;
					}
					soundPlayer.stopRecod();
					// 发送录音信息
					try {
						JSONObject json = new JSONObject();
						json.put("time", 60);
						json.put("url", "");
						json.put("name", soundFileName);
						String content = json.toString();
						MessageModel model = new MessageModel(studentId,
								teacherId, 1003,
								3, content,
								getCurrentTime());
						model.save();
						adapter.addDataSource(model);
						scrollMyListViewToBottom();
						sendSoundMessage(aty, model);
						alreadySend = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 3: // 弹起
				if (audioTask != null) {
					audioTask.cancel();
					audioTask = null;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Recall window in milliseconds, compared with local_create_at in the recall button handler.
	 */
	final long MAX_RECALL_TIME = 1 * 60 * 1000; // 1分钟

	/**
	 * Set in onDown and read when the button is released or the 60-second limit is reached, so the
	 * file name and start time belong to the current recording.
	 */
	String soundFileName = "";
	long soundLastTime = 0;
	boolean alreadySend = false;

	@Override
	protected void onDestroy() {
		// The steps here undo what init and initView set up: the EventBus registration, the timer,
		// the player, AppContext.lessonAty and the floating voice view. showLessonDesk receives
		// the teacher's details when the screen closes.
		EventBus.getDefault().unregister(this);
		AppContext.getInstance().showLessonDesk(teacherId, teacherName,
				teacherAvatar,teacherType);
		audioTimer.cancel();
		audioTimer.purge();
		audioTimer = null;
		soundPlayer.release();
		AppContext.lessonAty = null;
		MoveView.getCreatView(aty).removeViewToScrenn(enterVoiceView);
		super.onDestroy();
	}

	public void onEventMainThread(LessonStartTimerEvent event) {
		lessonTimeView.setText("上课时间：" + event.time);
	}

	public void onEventMainThread(RealAudioEvent event) {
		// When a call is answered the full voice popup opens. When it is released the popup and
		// the floating view are both removed.
		if (event.state == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED) {
			TLog.log("同意通话");
			voicePopupWindow.show();
			AppContext.REALAUDIO_SCALE = false;
		} else if (event.state == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {
			TLog.log("结束通话");
			voicePopupWindow.dismiss();
			moveView.removeViewToScrenn(enterVoiceView);
		}
	}

	// 收到结束上课消息
	public void onEventMainThread(RtmpEvent event) {
		// Only a type 1010 event in which this teacher is sender or target stops the lesson timer
		// and closes the screen, and only when a user id is set.
		if (AppContext.getUid() != null
				&& (event.sendId.equals(teacherId)
						|| event.targetId.equals(teacherId))
				&& event.type == 1010) {
			AppContext.getInstance().stopLessonTimer(null);
			finish();
		}
	}

	/**
	 * Handles a received-message translation. The translation is written to the database by userid
	 * and created_at rather than by row id, then shown under the message. State returns to 1 on
	 * both success and failure.
	 */
	public ApiJsonResponse createTranslateHandler() {
		ApiJsonResponse response = new ApiJsonResponse() {
			@Override
			public void onApiFailure(int code, String msg) {
				TLog.log("code:" + code + " msg:" + msg);
				showToast(msg);
				MessageModel model = (MessageModel) getUserData();
				model.state = 1;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onApiSuccess(JSONObject response) {
				MessageModel model = (MessageModel) getUserData();
				try {
					JSONArray array = response.optJSONObject("data")
							.optJSONArray("translations");
					if (array.length() > 0) {
						String str = array.getJSONObject(0).optString(
								"translatedText");
						model.transText = str;
						Set update = new Update(MessageModel.class).set(
								"trans_text = ?", str).where(
								"userid = ? and created_at = ?", model.userid,
								model.created_at);
						TLog.log("SQL:" + update.toSql());
						update.execute();

						model.transVisible = true;
						model.state = 1;
						adapter.notifyDataSetChanged();
					} else {
						onApiFailure(-1, "翻译失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					onApiFailure(-1, "翻译失败");
				}
			}
		};
		return response;
	}

	/**
	 * cropUri is set by getUploadTempFile and read on crop result code 0. theLarge is set by
	 * startTakePhoto and read on camera result code 1.
	 */
	private Uri cropUri;
	private String theLarge;

	/**
	 * Request code 100 sends the chosen courseware to onActivityResult, which opens it in the PDF
	 * panel.
	 */
	@OnClick(R.id.btn_open_pef)
	public void onOpenPdf() {
		TLog.log("打开课件");
		Intent intent = new Intent(aty, SelectMaterialActivity.class);
		intent.putExtra("teacherId", teacherId);
		startActivityForResult(intent, 100);
	}

	/**
	 * Only visibility changes here. The PdfFragment stays in place until the next selection
	 * replaces it.
	 */
	@OnClick(R.id.btn_close_pdf)
	public void onClosePdf() {
		btnOpenPdf.setVisibility(View.VISIBLE);
		btnClosePdf.setVisibility(View.GONE);
		pdfContentView.setVisibility(View.GONE);
	}

}
