/*
 * Runs a one-to-one chat between the logged-in user (studentId) and one other user (teacherId),
 * using a local ActiveAndroid message table, HTTP API calls and an IM helper. Each outgoing
 * message is saved locally with state 3 and shown at once through TalkAdapter. It is then sent
 * over HTTP; images and sounds are uploaded first. On success the row takes state 1, the server
 * chat_id and the server create time, and is pushed through IMChattingHelper. Loading reads the
 * newest 30 local rows and then asks the server for anything newer, while swipe-refresh pages
 * older rows from the database first and the server second. The lesson button in the action bar
 * follows lesson state held in AppContext, EventBus events drive invitation updates and alerts for
 * other chats, and voice recording is paced by audioHandler with a 200 ms Timer task capped at 60
 * s.
 */
package com.tallelio.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;
import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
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
import com.tallelio.event.LessonInvateTimerEvent;
import com.tallelio.event.LessonStartTimerEvent;
import com.tallelio.event.RecordTimeEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.adapter.TalkAdapter;
import com.tallelio.ui.widget.PointerPopupWindow;
import com.tallelio.ui.widget.TeacherCardDialog;
import com.tallelio.ui.widget.WhatLessonDialog;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.FileUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.MP3Player;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;
import com.yuntongxun.IMChattingHelper;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一聊天界面
 */
public class TalkActivity extends BaseActivity {

    /**
     * Input bar for the chat. initMessageInputToolBox wires its edit box, translate checkbox,
     * photo, camera, reward and record callbacks, and hideLayout is called on it before most
     * navigations and on back press.
     */
    @Bind(R.id.chat_msg_input_box)
    SimapleChatKeyboard box;
    @Bind(R.id.chat_listview)
    ListView mRealListView;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.trans_topbar)
    View transTopbar;

    /**
     * Holds the visible messages in oldest-first order. Index 0 is the oldest loaded message,
     * which swipe-refresh uses as its paging cursor, and the last index is the one
     * scrollMyListViewToBottom selects.
     */
    TalkAdapter adapter;

    /**
     * The local user's id, name and avatar come from AppContext in init, and the teacher fields
     * come from intent extras. Every query, send and lesson call in this class pairs these two
     * ids.
     */
    public String studentId;
    public String studentName;
    public String studentAvatar;
    public String teacherId;
    public String teacherName;
    public String teacherAvatar;
    public String teacherType;

    /**
     * Views inside the single long-press popup. onTextLongClick, onSoundLongClick and
     * onImageLongClick each set their visibility before showing it, because one popup instance
     * serves text, sound and image messages.
     */
    View msgMenu;
    TextView reCallBtn;
    TextView srcBtn;
    TextView translateBtn;
    View spReCall;
    PointerPopupWindow msgPopWindow;

    /**
     * Output file of the crop step. getUploadTempFile sets it and onActivityResult reads it back
     * for request 0. theLarge holds the camera's full-size output path for request 1.
     */
    private Uri cropUri;
    private String theLarge;
    /**
     * The course chosen in showLessonOption. Both fields are assigned before the balance check, so
     * the invitation JSON built in either branch carries them.
     */
    String courseName;
    String purchaseNo;

    /**
     * Saves played sound files to local storage while they stream from their URL. Each download is
     * keyed by the message's database id.
     */
    DownloadManager downloadManager;

    /**
     * Recall window in milliseconds, measured from local_create_at. A message sent 61 000 ms ago
     * gives 61 000 > 60 000, so the recall is refused.
     */
    final long MAX_RECALL_TIME = 60 * 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_talk;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras are read without a null check, so the activity must be started with a bundle.
        // initView copies these names and ids into the adapter, so they have to be set before it
        // runs.
        Bundle bundle = this.getIntent().getExtras();
        this.teacherName = bundle.getString("name");
        this.teacherId = bundle.getString("uid");
        this.teacherAvatar = bundle.getString("avatar");
        this.teacherType = bundle.getString("userType");
        this.studentId = AppContext.getUid();
        this.studentName = AppContext.getName();
        this.studentAvatar = AppContext.getAvatar();
        this.downloadManager = new DownloadManager();
        this.soundPlayer = new MP3Player();
        // Pairs with unregister in onDestroy; the onEventMainThread methods below receive events
        // only while registered. AppContext.talkAty points at this instance until onDestroy sets
        // it back to null.
        EventBus.getDefault().register(this);
        AppContext.talkAty = this;
    }

    @Override
    protected void initView() {
        super.initView();
        this.initActionBar(teacherName);
        this.createTxtMsgPopWindow();
        this.swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Swipe-refresh stays off until initData or newMessageHandler finds at least one message.
        // onRefresh reads element 0 of the data source, and an empty list would throw there.
        this.swRefreshLayout.setEnabled(false);
        this.mRealListView.setSelector(android.R.color.transparent);
        this.adapter = new TalkAdapter(this);

        this.adapter.studentId = this.studentId;
        this.adapter.studentName = this.studentName;
        this.adapter.studentAvatar = this.studentAvatar;
        this.adapter.teacherId = this.teacherId;
        this.adapter.teacherName = this.teacherName;
        this.adapter.teacherAvatar = this.teacherAvatar;

        // Item callbacks arrive with positions into adapter.getDataSource(), and every handler
        // built in getOnChatItemClickListener indexes that list directly.
        this.adapter.setOnChatItemClickListener(this.getOnChatItemClickListener());
        this.mRealListView.setAdapter(adapter);
        this.initMessageInputToolBox();

        //判断是否有名片
        Bundle bundle = this.getIntent().getExtras();
        // An optional "card" extra carries a JSON object for TeacherCardDialog; malformed JSON is
        // only logged and no dialog shows. Any non-null "trans" extra reveals the translation top
        // bar, whose buttons go to onCloseTopbar, onTranslateAppeal and onTranslateEvalua.
        String card = bundle.getString("card");
        String trans = bundle.getString("trans");
        if (card != null) {
            TLog.log("有新老师名片");
            try {
                //新老师名片
                TeacherCardDialog dialog = TeacherCardDialog.createBuilder(this);
                dialog.setData(new JSONObject(card));
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(trans != null){
            this.transTopbar.setVisibility(View.VISIBLE);
        }

        // The right action-bar image is also the start/stop lesson button. Its tag, set by
        // showStartLessonButton or showStopLessonButton, decides which branch doBeginLesson takes.
        this.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBeginLesson();
            }
        });
    }

    /**
     * When the tag reads 上课 (set by showStartLessonButton), a tap starts the lesson flow.
     * Otherwise it ends the current lesson through HttpApi.lesson.end with AppContext's current
     * lesson id and class type, and stopLessonHandler then recomputes the button.
     */
    public void doBeginLesson() {
        if (ishowStopLessonButton()) {
            // The "is_first_lesson" preference defaults to true. When it is true, WhatLessonDialog
            // shows first and only its close continues to showLessonOption. Nothing in this method
            // clears the flag.
            if (AppContext.get("is_first_lesson", true)) {
                WhatLessonDialog dialog = new WhatLessonDialog(aty);
                dialog.setCloseListener(new WhatLessonDialog.CloseListener() {
                    @Override
                    public void onClose() {
                        showLessonOption();
                    }
                });
                dialog.show();
            } else {
                showLessonOption();
            }
        } else {
            TLog.log("点击结束上课");
            HttpApi.lesson.end(aty, AppContext.currentLessonId, teacherId, studentId, AppContext.currentClassType, this.stopLessonHandler);
        }
    }

    public void showLessonOption() {
        // Fetches the purchased courses for this pair and lists their titles in a selection
        // dialog. Titles are added in array order, so the dialog's "which" index maps straight
        // back to the same JSON row.
        HttpApi.lesson.showPurchasedCourses(aty, teacherId, studentId, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONArray response) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject json = response.optJSONObject(i);
                    String title = json.optString("title");
                    list.add(title);
                }
                final JSONArray array = response;
                DialogUtil.getSelectDialog(aty, list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject obj = array.optJSONObject(which);
                        purchaseNo = obj.optString("purchase_no");
                        courseName = obj.optString("title");
                        TLog.log(purchaseNo);
                        showWaitDialog("请稍后...");
                        TLog.log("点击上课");
                        // The button is hidden and disabled before any request, so a second tap
                        // can't start a second invitation. Failure paths restore it through
                        // showStartLessonButton or updateLessonMenu.
                        disableLessonButton();
                        AppUtil.umengEvent(aty, "umeng_msg_send_class");

                        // A purchase_no of "0" goes through a balance request first; any other
                        // value sends the invitation at once.
                        if("0".equals(TalkActivity.this.purchaseNo)){
                            //判断余额，余额不足时提示充值
                            HttpApi.lesson.balance(aty, teacherId, studentId, new ApiJsonResponse() {
                                @Override
                                public void onFinish() {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onApiFailure(int code, String msg) {
                                    // A failed balance request restores the start button, and no
                                    // invitation is sent.
                                    showStartLessonButton();
                                    showToast(msg);
                                }

                                @Override
                                public void onApiSuccess(JSONObject response) {
                                    int errCode = response.optInt("err_code");
                                    // For err_code 10036 a dialog shows the server msg, with a
                                    // button that opens MyAccountActivity. The dialog doesn't
                                    // return from this method, so the invitation below is still
                                    // built and sent in the same callback.
                                    if (errCode == 10036) {
                                        AlertDialog.Builder builder = DialogUtil.getDialog(aty);
                                        builder.setMessage(response.optString("msg"));
                                        builder.setPositiveButton("稍后再说", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeButton("充值", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // do charge
                                                Intent intent = new Intent(aty, MyAccountActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                        builder.show();
                                    }

                                    try{
                                        // Invitation content. newMessageHandler reads expire_time
                                        // and hides the lesson button when it is above 0, and
                                        // createInvateStartLessonHandler rewrites it to 0 on
                                        // failure.
                                        JSONObject json = new JSONObject();
                                        json.put("btn_label", "同意");
                                        json.put("content", studentName + "发起上课申请");
                                        json.put("course_name", courseName);
                                        json.put("purchase_no", purchaseNo);
                                        json.put("expire_time", 60);
                                        final String content = json.toString();

                                        // Built with state 3 but switched to 1 before the first
                                        // save, so the invitation row is stored as sent. The
                                        // handler receives this same instance through setUserData
                                        // and fills in chat_id, server time and send_role.
                                        MessageModel model = new MessageModel(studentId, teacherId, 1008, 3, content, getCurrentTime());
                                        model.state = 1;
                                        model.save();
                                        adapter.addDataSource(model);
                                        adapter.notifyDataSetChanged();

                                        ApiJsonResponse startResponse = createInvateStartLessonHandler();
                                        startResponse.setUserData(model);
                                        HttpApi.chat.create(aty, studentId, teacherId, 1008, json.toString(), startResponse);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            // Same invitation build and send as the balance path, but without the
                            // balance request.
                            try{
                                JSONObject json = new JSONObject();
                                json.put("btn_label", "同意");
                                json.put("content", studentName + "发起上课申请");
                                json.put("course_name", courseName);
                                json.put("purchase_no", purchaseNo);
                                json.put("expire_time", 60);
                                final String content = json.toString();

                                MessageModel model = new MessageModel(studentId, teacherId, 1008, 3, content, getCurrentTime());
                                model.state = 1;
                                model.save();
                                adapter.addDataSource(model);
                                adapter.notifyDataSetChanged();

                                ApiJsonResponse startResponse = createInvateStartLessonHandler();
                                startResponse.setUserData(model);
                                HttpApi.chat.create(aty, studentId, teacherId, 1008, json.toString(), startResponse);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }


                    }
                }).show();
            }
        });
    }

    /**
     * Builds one popup that is reused for every long-pressed message. Each button reads the
     * message from msgPopWindow.getUserData(), which the long-click handlers set just before
     * showPointer is called.
     */
    public void createTxtMsgPopWindow() {
        LayoutInflater inflater = (LayoutInflater) aty.getSystemService(aty.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_message_dialog, null);
        this.msgPopWindow = new PointerPopupWindow(aty);
        this.msgPopWindow.setContentView(contentView);

        TextView copyBtn = (TextView) contentView.findViewById(R.id.btn_copy);
        this.reCallBtn = (TextView) contentView.findViewById(R.id.btn_recall);
        this.translateBtn = (TextView) contentView.findViewById(R.id.btn_translate);
        this.srcBtn = (TextView) contentView.findViewById(R.id.btn_src);
        this.msgMenu = contentView.findViewById(R.id.popup_menu);
        this.spReCall = contentView.findViewById(R.id.sp_recall);
        TextView selTranslateBtn = (TextView) contentView.findViewById(R.id.btn_sel_translate);

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageModel model = (MessageModel) msgPopWindow.getUserData();
                final String content = model.getContentText();
                TLog.log("点击复制:" + content);
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // API levels above 11 use the android.content ClipboardManager with a ClipData;
                // lower levels use android.text.ClipboardManager.setText.
                if (currentapiVersion > 11) {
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
                final MessageModel model = (MessageModel) msgPopWindow.getUserData();
                // State 3 marks a request in flight, either a send or a translation. A translate
                // tap on a message that is already pending is ignored and only closes the popup.
                if (model.state != 3) {
                    String query = AppUtil.getNoEmojiText(model.getContentText());
                    TLog.log("点击翻译:" + query);
                    // A cached transText (set by createTranslateHandler and stored as trans_text)
                    // is shown without a new request. An empty one starts a translation request
                    // with the codes "en" and "zh-CN".
                    if (!"".equals(model.transText)) {
                        model.transVisible = true;
                        TalkActivity.this.adapter.notifyDataSetChanged();
                    } else {
                        ApiJsonResponse handler = createTranslateHandler();
                        handler.setUserData(model);
                        // State 3 blocks repeat taps through the check above until
                        // createTranslateHandler sets it back to 1, on success or on failure.
                        model.state = 3;
                        adapter.notifyDataSetChanged();
                        HttpApi.translate.google(aty, "en", "zh-CN", query, handler);
                    }

                }
                msgPopWindow.dismiss();
            }
        });

        srcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("点击还原");
                final MessageModel model = (MessageModel) msgPopWindow.getUserData();
                // Only hides the translation. transText stays cached, so the next translate tap
                // shows it without a request.
                model.transVisible = false;
                TalkActivity.this.adapter.notifyDataSetChanged();
                msgPopWindow.dismiss();
            }
        });

        selTranslateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("点击分词翻译");
                TalkActivity.this.msgPopWindow.dismiss();
                final MessageModel model = (MessageModel) msgPopWindow.getUserData();
                // The selected-word translator receives the message text with emoji removed, under
                // the "content" extra.
                Intent intent = new Intent(aty, SelectTranslateActivity.class);
                intent.putExtra("content", AppUtil.getNoEmojiText(model.getContentText()));
                startActivity(intent);
            }
        });

        reCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("点击撤回");
                msgPopWindow.dismiss();

                final MessageModel model = (MessageModel) msgPopWindow.getUserData();
                // The elapsed time since local_create_at must be within MAX_RECALL_TIME. A message
                // with no server chat_id (empty or "0") can't be recalled, because the recall
                // request carries that id as its content.
                if (System.currentTimeMillis() - model.local_create_at > MAX_RECALL_TIME) {
                    showToast("发出的消息超出1分钟无法撤回");
                } else {
                    if (TextUtils.isEmpty(model.chatId) || "0".equals(model.chatId)) {
                        showToast("撤回失败");
                    } else {
                        //处理撤回业务
                        HttpApi.chat.create(aty, model.sender_uid, model.receiver_uid, 1029, "" + model.chatId, new ApiJsonResponse() {
                            @Override
                            public void onApiFailure(int code, String msg) {
                                showToast(msg);
                            }

                            @Override
                            public void onApiSuccess(JSONObject response) {
                                // The recall is itself sent as a type 1029 chat. After the server
                                // accepts it, the IM notice carries {"chat_id": ...} and the local
                                // row is saved with type 1029 and redrawn.
                                IMChattingHelper.sendChatMessage(1029, model.created_at, teacherId, "{\"chat_id\":\"" + model.chatId + "\"}");
                                model.type = 1029;
                                model.save();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        clearInvalidMessage();
        From from = new Select()
                .from(MessageModel.class)
                .orderBy("created_at desc")
                .where("userid = ? and (sender_uid= ? or receiver_uid= ?)", AppContext.getUid(), teacherId, teacherId)
                .limit(30);
        TLog.log("SQL:" + from.toSql());
        List<MessageModel> list = from.execute();

        if (list.size() > 0) {
            this.swRefreshLayout.setEnabled(true);
            //取到最近一条非发送失败的消息
            from = new Select()
                    .from(MessageModel.class)
                    .orderBy("created_at desc")
                    .where("state <> ? and userid = ? and (sender_uid = ? or receiver_uid = ?)", 2, AppContext.getUid(), teacherId, teacherId)
                    .limit(1);
            TLog.log("SQL:" + from.toSql());
            MessageModel lastModel = (MessageModel) from.executeSingle();
            // The server fetch starts 1 ms after the newest row whose state isn't 2 and ends one
            // day (86 400 000 ms) after now. For example, a last created_at of 1000 requests 1001
            // up to now + 86 400 000, so that row isn't fetched again.
            if (lastModel != null) {
                TLog.log("最后一条message id:" + lastModel.getId() + " created_at:" + lastModel.created_at);
                //从最新一条之后开始请求到现在，避免取到重复数据
                HttpApi.chat.history(aty, studentId, teacherId, 1, lastModel.created_at + 1, System.currentTimeMillis() + 86400000, newMessageHandler);
            } else {
                // Every local row has state 2, so the full history from 0 up to now is requested
                // instead.
                TLog.log("变态情况么？");
                HttpApi.chat.history(aty, studentId, teacherId, 1, 0, this.getCurrentTime(), newMessageHandler);
            }

            ActiveAndroid.beginTransaction();
            Iterator<MessageModel> itr = list.iterator();
            while (itr.hasNext()) {
                final MessageModel model = itr.next();
                // transVisible is reset in memory so loaded messages start with their original
                // text shown. Only rows that were in state 3 are written back.
                model.transVisible = false;
                if (model.state == 3) {
                    model.state = 2;
                    model.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();

            // Reversing turns the newest-first query result into the oldest-first order that the
            // adapter and scrollMyListViewToBottom expect.
            Collections.reverse(list);
            adapter.setDataSource(list);
            scrollMyListViewToBottom();
        } else {
            // With no local rows the whole history up to now is requested, and newMessageHandler
            // enables swipe-refresh if any rows arrive.
            HttpApi.chat.history(aty, studentId, teacherId, 1, 0, this.getCurrentTime(), newMessageHandler);
        }

        // Pages backwards from the oldest loaded message. It first takes up to 30 older local
        // rows; only when none remain does it ask the server for rows ending 1 ms before that
        // message, handled by historyHandler.
        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessageModel lastModel = adapter.getDataSource().get(0);
                TLog.log("最后一条message id:" + lastModel.getId() + " created_at:" + lastModel.created_at);

                From from = new Select().from(MessageModel.class).orderBy("created_at desc")
                        .where("created_at < ? and userid = ? and (sender_uid = ? or receiver_uid = ?)", lastModel.created_at, AppContext.getUid(), teacherId, teacherId).limit(30);
                TLog.log("SQL:" + from.toSql());
                List<MessageModel> list = from.execute();
                if (list.size() > 0) {
                    swRefreshLayout.setRefreshing(false);
                    Collections.reverse(list);
                    // position is the number of prepended rows, so setSelection keeps the message
                    // that was first in view. For example, 30 older rows put the old first item at
                    // index 30.
                    int position = list.size();
                    list.addAll(adapter.getDataSource());
                    adapter.setDataSource(list);
                    mRealListView.setSelection(position);
                }
                //查询历史记录
                else {
                    // The server range ends at lastModel.created_at - 1, so the oldest message
                    // already shown isn't returned again. historyHandler.onFinish stops the
                    // refresh spinner.
                    HttpApi.chat.history(aty, studentId, teacherId, 0, 0, lastModel.created_at - 1, historyHandler);
                }
            }
        });
    }

    /**
     * Deletes every row with created_at 0 across all conversations, since the query has no user or
     * peer filter. Each row is deleted separately, outside any transaction.
     */
    public void clearInvalidMessage() {
        List<MessageModel> list = new Select().from(MessageModel.class).where("created_at = ?", 0).execute();
        Iterator<MessageModel> itr = list.iterator();
        while (itr.hasNext()) {
            MessageModel model = itr.next();
            model.delete();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.box.hideLayout();
        // While a lesson with this teacher runs, the newest 30 rows are reloaded from the database
        // and replace the list; otherwise the list is only redrawn.
        if (AppContext.getInstance().isLessonning() && AppContext.getInstance().isLessonning(teacherId)) {
            From from = new Select().from(MessageModel.class)
                    .orderBy("created_at desc")
                    .where("userid = ? and (sender_uid= ? or receiver_uid= ?)", AppContext.getUid(), teacherId, teacherId)
                    .limit(30);
            TLog.log("SQL:" + from.toSql());
            List<MessageModel> list = from.execute();
            Collections.reverse(list);
            adapter.setDataSource(list);
            scrollMyListViewToBottom();
        } else {
            adapter.notifyDataSetChanged();
        }
        // updatePageFlg(true) here and updatePageFlg(false) in onPause bracket the time the screen
        // is visible. updateFlgHandler may also start the lesson timer from the newest type 1009
        // row.
        HttpApi.user.updatePageFlg(teacherId, studentId, true, updateFlgHandler);
        HttpApi.chat.isReadFlg(teacherId, studentId, isreadHandler);
        TLog.log("进入聊天界面");
        updateLessonMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing sound so playback doesn't continue after the screen leaves the
        // foreground.
        this.soundPlayer.stopPlay();
        HttpApi.chat.isReadFlg(teacherId, studentId, isreadHandler);
        HttpApi.user.updatePageFlg(teacherId, studentId, false, updateFlgHandler);
        TLog.log("退出聊天界面");
    }

    private void initMessageInputToolBox() {
        // Wires the input bar. The send action and the Enter key both go to doSendTxtMessage,
        // emoji picks and backspace edit the box through InputHelper, and function index 0 or 1
        // opens the learning record or the learning material screen.
        this.box.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content) {
                doSendTxtMessage();
            }

            @Override
            public void selectedFace(Faceicon content) {

            }

            @Override
            public void selectedEmoji(Emojicon emoji) {
                EditText editText = TalkActivity.this.box.getEditTextBox();
                InputHelper.input2OSC(editText, emoji);
            }

            @Override
            public void selectedBackSpace(Emojicon back) {
                InputHelper.backspace(TalkActivity.this.box.getEditTextBox());
            }

            @Override
            public void selectedFunction(int index) {
                TalkActivity.this.box.hideLayout();
                // Indexes other than 0 and 1 are ignored; the panel has already been hidden.
                switch (index) {
                    case 0:
                        TLog.log("打开学习记录");
                        Intent intent = new Intent(aty, LearningRecordActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        TLog.log("打开学习库");
                        Intent intent1 = new Intent(aty, LearningMaterialActivity.class);
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }
            }
        });

        List<String> faceCagegory = new ArrayList<String>();
        File faceList = new File("");
        if (faceList.isDirectory()) {
            File[] faceFolderArray = faceList.listFiles();
            for (File folder : faceFolderArray) {
                if (folder.isHidden()) {
                    continue;
                }
                faceCagegory.add(folder.getAbsolutePath());
            }
        }

        this.box.setFaceData(faceCagegory);
        mRealListView.setOnTouchListener(this.getOnTouchListener());

        // Checking the box translates the draft in place and keeps the original in box.lastInput;
        // unchecking restores lastInput. A draft that is empty after emoji removal unchecks the
        // box at once and shows a toast.
        final CheckBox translateBtn = this.box.getTranslateButton();
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (translateBtn.isChecked()) {
                    Editable srcText = TalkActivity.this.box.getEditTextBox().getText();
                    String query = AppUtil.getNoEmojiText(srcText.toString());
                    if (query.equals("")) {
                        showToast("请输入翻译内容");
                        translateBtn.setChecked(false);
                    } else {
                        TalkActivity.this.box.lastInput = srcText;
                        // The language codes are passed in the reverse order of the message
                        // translate button's ("en", "zh-CN").
                        HttpApi.translate.google(aty, "zh-CN", "en", query, new ApiJsonResponse() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The checkbox is swapped for the bar's progress spinner while the
                                // request runs, and both success and failure swap them back.
                                translateBtn.setVisibility(View.GONE);
                                TalkActivity.this.box.getProgressBar().setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onApiSuccess(JSONObject response) {
                                super.onApiSuccess(response);
                                translateBtn.setVisibility(View.VISIBLE);
                                TalkActivity.this.box.getProgressBar().setVisibility(View.GONE);
                                try {
                                    // Reads data.translations[0].translatedText. An empty array or
                                    // any parse error, including a missing "data" object, goes to
                                    // this handler's onApiFailure, which unchecks the box.
                                    JSONObject dataJson = response.optJSONObject("data");
                                    JSONArray array = dataJson.optJSONArray("translations");
                                    if (array.length() > 0) {
                                        JSONObject json = array.getJSONObject(0);
                                        String str = json.optString("translatedText");
                                        TalkActivity.this.box.getEditTextBox().setText(str);
                                    } else {
                                        this.onApiFailure(-1, "翻译失败");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    this.onApiFailure(-1, "翻译失败");
                                }
                            }

                            @Override
                            public void onApiFailure(int code, String msg) {
                                translateBtn.setChecked(false);
                                translateBtn.setVisibility(View.VISIBLE);
                                TalkActivity.this.box.getProgressBar().setVisibility(View.GONE);
                            }
                        });
                        AppUtil.umengEvent(aty, "umeng_chat_text_translate");
                    }
                } else {
                    // lastInput is set only when a translation request starts, so unchecking puts
                    // back the draft as it was at that moment.
                    TalkActivity.this.box.getEditTextBox().setText(box.lastInput);
                }
            }
        });

        this.box.getPhotoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("打开图片");
                startImagePick();
            }
        });
        this.box.getCameraButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("打开相机");
                startTakePhoto();
            }
        });

        //打赏
        this.box.getRewardButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("打赏");
                // The reward screen is refused while AppContext reports any lesson in progress,
                // not only one with this teacher.
                if(AppContext.getInstance().isLessonning()){
                    showToast("您正在上课中，请下课后使用此功能！");
                }else{
                    Intent intent = new Intent(TalkActivity.this.aty, RewardActivity.class);
                    intent.putExtra("teacher_id", teacherId);
                    startActivity(intent);
                }
            }
        });

        // Press, release and cancel of the record button. All recording is skipped while
        // AppContext reports real-time audio.
        this.box.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onDown(View view) {
                TLog.log("ACTION_DOWN=======");
                if (AppContext.isRealAudio()) {
                    return;
                }
                if (soundPlayer.isPlaying()) {
                    soundPlayer.stopPlay();
                }
                // soundLastTime marks the start of the recording for the duration check in onUp.
                // The file name joins the user id and the epoch millis, and message 1 tells
                // audioHandler to start the 200 ms ticker.
                soundLastTime = getCurrentTime();
                soundFileName = "android_" + studentId + "_" + new Date().getTime() + ".mp3";
                soundPlayer.startRecord(soundFileName);

                Message msg = new Message();
                msg.what = 1;
                audioHandler.sendMessage(msg);
            }

            @Override
            public void onUp(View view, boolean inRange) {
                if(AppContext.isRealAudio()){
                    showToast("实时语音通话中，请挂断后使用");
                }else{
                    TLog.log("ACTION_UP=======");
                    // alreadySend is reset to false by message 1 and set to true after a send,
                    // either here or by the 60-second cap in audioHandler. A finger lifted after
                    // the cap therefore doesn't send the recording twice.
                    if (!TalkActivity.this.alreadySend) {
                        Message msg = new Message();
                        msg.what = 3;
                        audioHandler.sendMessage(msg);
                        soundPlayer.stopRecod();
                        // Released outside the range: the recording stops and nothing is sent, and
                        // the file is left in place.
                        if (inRange) {
                            // Duration in whole seconds by integer division. A 900 ms hold gives
                            // 0, which is below 1, so the file is deleted and nothing is sent; 2
                            // 500 ms gives 2.
                            long time = (getCurrentTime() - soundLastTime) / 1000;
                            if (time < 1) {
                                //删除多余的音频文件
                                FileUtil.deleteFileWithPath(AppConfig.DEFAULT_SAVE_AUDIO_PATH + soundFileName);
                            } else {
                                try {
                                    // The content holds the duration, an empty url and the local
                                    // file name. sendSoundMessage reads "name" and "time" from it,
                                    // and the upload response then replaces it.
                                    JSONObject json = new JSONObject();
                                    json.put("time", time);
                                    json.put("url", "");
                                    json.put("name", soundFileName);
                                    final String content = json.toString();

                                    MessageModel model = new MessageModel(studentId, teacherId, 1003, 3, content, getCurrentTime());
                                    model.save();
                                    adapter.addDataSource(model);
                                    scrollMyListViewToBottom();
                                    sendSoundMessage(aty, model);
                                    TalkActivity.this.alreadySend = true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancel(View view) {
                // Cancel stops the ticker and the recorder, but doesn't send the recording or
                // delete its file.
                if(!AppContext.isRealAudio()){
                    TLog.log("ACTION_CANCEL=======");
                    Message msg = new Message();
                    msg.what = 3;
                    audioHandler.sendMessage(msg);
                    soundPlayer.stopRecod();
                }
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

    @Override
    protected void onDestroy() {
        // audioTimer is cancelled and set to null here. audioHandler checks it for null before
        // scheduling, so a late start message schedules nothing.
        EventBus.getDefault().unregister(this);
        audioTimer.cancel();
        audioTimer.purge();
        audioTimer = null;
        soundPlayer.release();
        AppContext.talkAty = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open input panel and consumes the key; only a back press with the
        // panel closed reaches the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && this.box.isShow()) {
            this.box.hideLayout();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An Enter key-down sends the draft and is consumed; Enter key-up and all other keys pass
        // through to super.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            doSendTxtMessage();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Does nothing for an empty draft. It clears the box and the translate toggle first, then
     * saves a type 1001 row in state 3, shows it and sends it.
     */
    public void doSendTxtMessage() {
        final String string = this.box.getEditTextBox().getText().toString();
        if (!TextUtils.isEmpty(string)) {
            AppUtil.umengEvent(aty, "umeng_msg_send_text");
            this.box.getTranslateButton().setChecked(false);
            TLog.log("发送文字信息:" + string);
            this.box.getEditTextBox().setText("");
            String content = AppUtil.buildTalkContent(string);
            MessageModel model = new MessageModel(studentId, teacherId, 1001, 3, content, getCurrentTime());
            model.save();
            adapter.addDataSource(model);
            scrollMyListViewToBottom();
            sendTxtMessage(aty, model);
        }
    }

    /**
     * Posts the model's stored content. On success the same model (held as userData) takes state
     * 1, the server create_at and chat_id, is saved and is pushed over IM. On failure it goes to
     * updateUserDataModelFail with the adapter. Always returns true; the result only reports that
     * a request was started.
     */
    public boolean sendTxtMessage(final Context ctx, final MessageModel model) {
        ApiJsonResponse sendTextHandler = new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                AppUtil.umengEvent(ctx, "umeng_qa_class_failed");
                TLog.log("发送文本失败");
                showToast(msg);
                this.updateUserDataModelFail(adapter);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                TLog.log("发送文本成功");
                long time = response.optLong("create_at");
                String chatId = response.optString("chat_id");
                MessageModel model = (MessageModel) this.getUserData();
                model.state = 1;
                model.created_at = time;
                model.chatId = chatId;
                model.save();
                adapter.notifyDataSetChanged();
                IMChattingHelper.sendChatMessage(model);
            }
        };
        sendTextHandler.setUserData(model);
        HttpApi.chat.create(ctx, model.sender_uid, model.receiver_uid, model.type, model.content, sendTextHandler);
        return true;
    }

    /**
     * Sends an image in two steps. It uploads the local file named by data.relative_url with its
     * stored width and height, and if the upload JSON has err_code "0" it creates the chat with
     * that whole upload response as content. Returns false when the content can't be parsed.
     */
    public boolean sendImgMessage(final Context ctx, final MessageModel model) {
        boolean result = false;
        JSONObject dataJson = null;
        String path = "";
        int height = 0;
        int width = 0;
        try {
            JSONObject json = new JSONObject(model.content);
            dataJson = json.optJSONObject("data");
            path = dataJson.optString("relative_url");
            height = dataJson.optInt("image_height");
            width = dataJson.optInt("image_width");
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        File protraitFile = new File(path);
        // Only a local file that exists is uploaded. Otherwise the row is saved with state 2 and a
        // toast is shown.
        if (!StringUtil.isEmpty(model.content) && protraitFile.exists()) {
            ApiJsonResponse sendImageHandler = new ApiJsonResponse() {
                @Override
                public void onApiFailure(int code, String msg) {
                    TLog.log("发送图片失败");
                    showToast(msg);
                    this.updateUserDataModelFail(adapter);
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
                    // The server content is assigned after save(), so it reaches the IM message
                    // and the in-memory row but is written to the database only by a later save.
                    model.content = response.optString("content");
                    IMChattingHelper.sendChatMessage(model);
                }
            };

            ApiTextReponse uploadHandler = new ApiTextReponse() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String code = json.optString("err_code");
                        String msg = json.optString("msg");
                        if ("0".equals(code)) {
                            // The raw upload response becomes the chat content and replaces the
                            // local-path JSON.
                            HttpApi.chat.create(ctx, model.sender_uid, model.receiver_uid, model.type, responseString, sendImageHandler);
                        } else {
                            showToast(msg);
                            this.updateUserDataModelFail(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("发送图片失败");
                        this.updateUserDataModelFail(adapter);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("图片上传失败");
                    this.updateUserDataModelFail(adapter);
                }
            };

            sendImageHandler.setUserData(model);
            uploadHandler.setUserData(model);
            try {
                HttpApi.file.imageUpload(aty, width, height, protraitFile, uploadHandler);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("图像不存在，上传失败");
                model.state = 2;
                model.save();
                adapter.notifyDataSetChanged();
            }
            result = true;
        } else {
            showToast("图像不存在，上传失败");
            model.state = 2;
            model.save();
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    /**
     * Uploads the file named in the content from DEFAULT_SAVE_AUDIO_PATH together with its "time"
     * value, then creates a type 1003 chat whose content is the upload response. A failure before
     * the upload request saves the row with state 2. Always returns true.
     */
    public boolean sendSoundMessage(final Context ctx, final MessageModel model) {
        AppUtil.umengEvent(aty, "umeng_msg_send_sound");
        ApiJsonResponse sendSoundHandler = new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                TLog.log("发送语音失败");
                showToast(msg);
                this.updateUserDataModelFail(adapter);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                TLog.log("发送语音成功");
                long time = response.optLong("create_at");
                String chatId = response.optString("chat_id");
                MessageModel model = (MessageModel) this.getUserData();
                model.state = 1;
                model.created_at = time;
                model.chatId = chatId;
                model.save();
                adapter.notifyDataSetChanged();
                model.content = response.optString("content");
                IMChattingHelper.sendChatMessage(model);
            }
        };

        ApiTextReponse uploadHandler = new ApiTextReponse() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TLog.log("json:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Any err_code other than "0" ends the send here and hands the row to
                    // updateUserDataModelFail.
                    if (!"0".equals(json.optString("err_code"))) {
                        AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
                        showToast(json.optString("msg"));
                        this.updateUserDataModelFail(adapter);
                        return;
                    }
                    MessageModel model = (MessageModel) this.getUserData();
                    // The content is updated in memory only. It is saved in sendSoundHandler once
                    // the chat has been created.
                    model.content = responseString;
                    //发送会话请求
                    HttpApi.chat.create(ctx, studentId, teacherId, 1003, responseString, sendSoundHandler);
                } catch (JSONException e) {
                    AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
                    e.printStackTrace();
                    showToast("发送语音失败");
                    this.updateUserDataModelFail(adapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppUtil.umengEvent(aty, "umeng_qa_msg_failed");
                showToast("发送失败");
                this.updateUserDataModelFail(adapter);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (cropUri != null) {
                        AppUtil.umengEvent(aty, "umeng_msg_send_image");
                        TLog.log("保存路径:" + cropUri.getPath());
                        try {
                            // The bitmap is decoded only for its size and is recycled once the
                            // width and height are copied. If decoding fails, the exception is
                            // caught and no message is created.
                            Bitmap bitmap = ImageUtil.getBitmapByPath(cropUri.getPath());

                            JSONObject dataJSON = new JSONObject();
                            dataJSON.put("relative_url", cropUri.getPath());
                            dataJSON.put("image_height", bitmap.getHeight());
                            dataJSON.put("image_width", bitmap.getWidth());

                            JSONObject json = new JSONObject();
                            json.put("data", dataJSON);
                            bitmap.recycle();

                            MessageModel model = new MessageModel(studentId, teacherId, 1002, 3, json.toString(), getCurrentTime());
                            model.save();
                            adapter.addDataSource(model);
                            scrollMyListViewToBottom();
                            box.hideLayout();
                            sendImgMessage(aty, model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 1:
                    TLog.log("拍照原图路径:" + theLarge);
                    // The camera wrote its image to theLarge, set by startTakePhoto, so that path
                    // is cropped rather than anything in the returned intent.
                    File out = new File(theLarge);
                    Uri uri = Uri.fromFile(out);
                    startActionCrop(uri);
                    break;

                case 2:
                    startActionCrop(data.getData());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Touching the list closes the input panel and the soft keyboard. Returning false lets the
     * list still scroll and handle item clicks.
     */
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (TalkActivity.this.box != null) {
                    TalkActivity.this.box.hideLayout();
                    TalkActivity.this.box.hideKeyboard(aty);
                }
                return false;
            }
        };
    }

    private OnChatItemClickListener getOnChatItemClickListener() {
        return new OnChatItemClickListener() {
            @Override
            public void onReSendClick(View view, int position) {
                // Resets the row to state 3 and dispatches by type: 1001 text, 1002 image, 1003
                // sound. Rows of other types are only saved and redrawn.
                MessageModel model = adapter.getDataSource().get(position);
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

            @Override
            public void onTextLongClick(View view, int position) {
                TLog.log("点击文字聊天内容 postion:" + position);
                // Recall is shown only for the user's own messages that have a server chat_id, and
                // translate and restore swap according to transVisible. userData is set before
                // showing because every popup button reads it.
                MessageModel model = adapter.getDataSource().get(position);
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

            @Override
            public void onInvateClick(View view, int position, int expire_time) {
            }

            @Override
            public void onInvateCancelClick(View view, int position) {
            }

            @Override
            public void onSoundLongClick(View view, int position) {
                TLog.log("长按声音");
                // For the user's own sent sounds, only the recall button shows: the copy/translate
                // menu and its separator are hidden.
                MessageModel model = adapter.getDataSource().get(position);
                if (model.isSend()) {
                    if (!TextUtils.isEmpty(model.chatId) && !"0".equals(model.chatId)) {
                        msgMenu.setVisibility(View.GONE);
                        spReCall.setVisibility(View.GONE);
                        reCallBtn.setVisibility(View.VISIBLE);
                        msgPopWindow.setUserData(model);
                        msgPopWindow.showAsPointer(view);
                    }
                }
            }

            @Override
            public void onImageLongClick(View view, int position) {
                TLog.log("长按图片");
                // Same recall-only popup as onSoundLongClick, for the user's own sent images.
                MessageModel model = adapter.getDataSource().get(position);
                if (model.isSend()) {
                    if (!TextUtils.isEmpty(model.chatId) && !"0".equals(model.chatId)) {
                        msgMenu.setVisibility(View.GONE);
                        spReCall.setVisibility(View.GONE);
                        reCallBtn.setVisibility(View.VISIBLE);
                        msgPopWindow.setUserData(model);
                        msgPopWindow.showAsPointer(view);
                    }
                }
            }

            @Override
            public void onImageClick(View view, int position, String name) {
                // Collects every viewable image URL in list order: type 1002 from
                // data.relative_url and type 1025 from the nested picture_url JSON. Only values
                // starting with "http" or "/" are kept. The viewer opens at the tapped name's
                // index, which is -1 if the name isn't among them.
                TLog.log("点击图片聊天内容 postion:" + position);
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    try {
                        MessageModel model = adapter.getDataSource().get(i);
                        String content = model.content;
                        if (model.type == 1002) {
                            JSONObject json = new JSONObject(content);
                            JSONObject dataJson = json.optJSONObject("data");
                            String url = dataJson.optString("relative_url");
                            if (url.startsWith("http") || url.startsWith("/") == true) {
                                list.add(url);
                            }
                            TLog.log("id" + model.getId() + " type" + model.type + " url " + url);
                        } else if (model.type == 1025) {
                            JSONObject json = new JSONObject(content);
                            if (!StringUtil.isEmpty(json.optString("picture_url"))) {
                                JSONObject json2 = new JSONObject(json.optString("picture_url"));
                                String url = json2.optString("relative_url");
                                if (url.startsWith("http") || url.startsWith("/") == true) {
                                    TLog.log("查看图片:" + content);
                                    list.add(url);
                                } else {
                                    TLog.log("查看图片err:" + content);
                                }
                                TLog.log("id" + model.getId() + " type" + model.type + " url " + url);
                            }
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
            public void onSoundClick(View view, int position) {
                // Blocked during real-time audio. An unread sound is marked read first. Tapping
                // the file that is playing stops it; otherwise it plays from the local cache when
                // present, or streams from its URL.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后播放");
                } else {
                    MessageModel model = adapter.getDataSource().get(position);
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
                        if (model.type == 1003) {
                            fileName = json.optString("name");
                            url = json.optString("url");
                        } else if (model.type == 1025) {
                            // Type 1025 keeps its sound in a nested JSON string under voice_url,
                            // unlike type 1003, which has name and url at the top level.
                            JSONObject voiceJson = new JSONObject(json.optString("voice_url"));
                            url = voiceJson.optString("url");
                            fileName = voiceJson.optString("name");
                        }
                        TLog.log("点击语音聊天内容 postion:" + position + " filename:" + fileName);
                        if (soundPlayer.isPlaying() && fileName.equals(soundPlayer.getPlayName())) {
                            soundPlayer.stopPlay();
                        } else {
                            ImageView imageView = (ImageView) view.findViewById(R.id.chat_item_sound_icon);
                            if (model.isSend()) {
                                imageView.setImageResource(R.drawable.sound_right_anim);
                            } else {
                                imageView.setImageResource(R.drawable.sound_left_anim);
                            }
                            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                            // Only a bare file name is joined onto DEFAULT_SAVE_AUDIO_PATH. A name
                            // with a slash or backslash, or "." or "..", is streamed from url and
                            // never written locally.
                            boolean localName = isPlainFileName(fileName);
                            String path = AppConfig.DEFAULT_SAVE_AUDIO_PATH + fileName;
                            File file = new File(path);
                            if (localName && file.exists()) {
                                soundPlayer.startPlay(path, animationDrawable);
                            } else if (!localName) {
                                //文件名不是单纯的文件名时只在线播放
                                soundPlayer.startPlay(url, animationDrawable);
                            } else {
                                //在线播放的同时下载到本地
                                soundPlayer.startPlay(url, animationDrawable);
                                // The download id is the row's database id narrowed to int, and
                                // the stream and the download run at the same time.
                                int downloadId = model.getId().intValue();
                                DownloadRequest request = new DownloadRequest()
                                        .setDownloadId(downloadId)
                                        .setUrl(url)
                                        .setDestFilePath(path)
                                        .setDownloadListener(new DownloadListener() {
                                            @Override
                                            public void onStart(int downloadId, long totalBytes) {
                                                TLog.log("开始下载语音文件 id:" + downloadId);
                                            }

                                            @Override
                                            public void onRetry(int downloadId) {
                                            }

                                            @Override
                                            public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                                            }

                                            @Override
                                            public void onSuccess(int downloadId, String filePath) {
                                                TLog.log("下载语音文件完成 id:" + downloadId);
                                            }

                                            @Override
                                            public void onFailure(int downloadId, int statusCode, String errMsg) {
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
            }

            @Override
            public void onLearnHistory(View view, int position, String recordId) {
                TLog.log("点击查看学习记录");
                Intent intent = new Intent(TalkActivity.this.aty, LearningRecordActivity.class);
                startActivity(intent);
            }

            @Override
            public void onTeachLib(View view, int position) {
                TLog.log("点击查看教学库");
                // Teaching-library content. type 1 opens the HTML viewer with host + html_url, and
                // any other type opens the PDF viewer with pdf_url and fileSize. file_info is
                // itself a JSON string nested in the content.
                MessageModel model = adapter.getDataSource().get(position);
                try {
                    JSONObject json = new JSONObject(model.content);
                    //1 html，其他 pdf
                    int type = json.optInt("type");
                    String host = json.optString("host");
                    String title = json.optString("title");
                    JSONObject info = new JSONObject(json.optString("file_info"));
                    if (type == 1) {
                        String htmlUrl = info.optString("html_url");
                        Intent intent = new Intent(TalkActivity.this.aty, MaterialHtmlActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", host + htmlUrl);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TalkActivity.this.aty, MaterialPdfActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", info.optString("pdf_url"));
                        intent.putExtra("size", info.optLong("fileSize"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("查看失败");
                }
            }

            @Override
            public void onRewardClick(View view, int position) {
                TLog.log("点击查看余额");
                Intent intent = new Intent(aty, MyAccountActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(View view, int position) {
                // For teacher ids "1001" and "1100" avatar taps do nothing. Otherwise only taps on
                // the other side's messages open the profile.
                if ("1001".equals(teacherId) || "1100".equals(teacherId)) {

                } else {
                    TLog.log("点击头像 position:" + position);
                    MessageModel model = adapter.getDataSource().get(position);
                    if (!model.isSend()) {
                        Intent intent = new Intent(aty, TeacherProfileActivity.class);
                        intent.putExtra("uid", teacherId);
                        intent.putExtra("name", teacherName);
                        intent.putExtra("avatar", teacherAvatar);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onEvaluatClick(View view, int position, String chatId, String lessonId) {
                AppUtil.umengEvent(aty, "umeng_comment_success");
                // Opens EvaluationActivity with type "lesson"; onTranslateEvalua opens the same
                // activity with type "trans".
                MessageModel model = adapter.getDataSource().get(position);
                TLog.log(model.content);
                TLog.log("点击上课评价 position:" + position);
                Intent intent = new Intent(TalkActivity.this.aty, EvaluationActivity.class);
                intent.putExtra("chat_id", chatId);
                intent.putExtra("lesson_id", lessonId);
                intent.putExtra("teacher_uid", teacherId);
                intent.putExtra("type", "lesson");
                startActivity(intent);
            }
        };
    }

    private static boolean isPlainFileName(String name) {
        // Examples: "a.mp3" passes, while "x/a.mp3", ".." and an empty name fail.
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private void startImagePick() {
        // Below API 19 it uses ACTION_GET_CONTENT, otherwise ACTION_PICK on external images. Both
        // return under request code 2, whose data URI goes to the cropper.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    /**
     * 拍照
     */
    private void startTakePhoto() {
        String savePath = "";
        // Needs mounted external storage. The photo is written to DEFAULT_SAVE_IMAGE_PATH as
        // tw_<yyyyMMddHHmmss>.jpg.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        if (StringUtil.isEmpty(savePath)) {
            showToast("无法保存照片，请检查SD卡是否挂载");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String fileName = "tw_" + timeStamp + ".jpg";
            File out = new File(savePath, fileName);
            Uri uri = Uri.fromFile(out);

            // Request 1 in onActivityResult opens this path and not the returned intent, so it
            // must be stored before the camera starts.
            theLarge = savePath + fileName;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    }

    private Uri getUploadTempFile(Uri uri) {
        // Picks the crop output path. It resolves the source URI to a file path (the non-standard
        // resolver first, then the content resolver) and reuses its extension, defaulting to jpg;
        // a .png source gives tw_crop_<timestamp>.png. The result is stored in cropUri as well as
        // returned, and null is returned without mounted storage.
        String thePath = "";
        String ext = "jpg";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
            // 如果是标准Uri
            if (StringUtil.isEmpty(thePath)) {
                thePath = ImageUtil.getAbsoluteImagePath(this, uri);
            }

            ext = FileUtil.getFileFormat(thePath);
            ext = StringUtil.isEmpty(ext) ? "jpg" : ext;

            String cropFileName = "tw_crop_" + timeStamp + "." + ext;
            String protraitPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + cropFileName;
            cropUri = Uri.fromFile(new File(protraitPath));

        } else {
            this.showToast("无法保存，请检查SD卡是否挂载");
            return null;
        }
        return cropUri;
    }


    private void startActionCrop(Uri data) {
        // Sends the image to the system crop action with its output set to a fresh cropUri; the
        // result returns as request 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");//设置要裁剪的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }


    public void onEventMainThread(LessonInvateTimerEvent event) {
        // Refreshes the lesson button, then copies the event model's content into the matching
        // list entry. The match uses indexOf, so it depends on MessageModel's equality.
        this.updateLessonMenu();
        int index = adapter.getDataSource().indexOf(event.model);
        if (index >= 0) {
            MessageModel model = adapter.getDataSource().get(index);
            model.content = event.model.content;
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(LessonStartTimerEvent event) {
        adapter.getDataSource().indexOf(event.model);
    }

    public void onEventMainThread(RtmpEvent event) {
        // 收到其他会话的新消息时提醒
        if (AppContext.isLogin() && event.type != 9999 && !event.sendId.equals(this.studentId) && !this.teacherId.equals(event.sendId)) {
            TLog.log(event.sendId + "发来了新消息");
            // Vibration (500 ms) and the notification ringtone are controlled by the "sw4" and
            // "sw3" preferences, both defaulting to on.
            if (AppContext.get("sw4", true) == true) {
                // 手机震动
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
            if (AppContext.get("sw3", true) == true) {
                // 手机响铃
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            }
        }
    }

    public ApiJsonResponse createInvateStartLessonHandler() {
        // On success the invitation row gets chat_id, the server time and send_role "0" in its
        // JSON. It is then sent over IM, registered with AppContext's invitation timer, and
        // CallLessonActivity opens with the row id.
        ApiJsonResponse response = new ApiJsonResponse() {
            @Override
            public void onStart() {
                showWaitDialog("请稍后...");
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
            }

            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
                try {
                    MessageModel model = (MessageModel) this.getUserData();
                    String content = model.content;
                    JSONObject json = new JSONObject(content);
                    // On failure expire_time is rewritten to 0 and the row is saved, so
                    // newMessageHandler's expire_time check won't treat it as a live invitation.
                    json.put("expire_time", 0);
                    model.content = json.toString();
                    model.state = 1;
                    model.save();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateLessonMenu();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                final MessageModel model = (MessageModel) this.getUserData();
                model.state = 1;
                model.chatId = response.optString("chat_id");
                model.created_at = response.optLong("create_at");

                try {
                    JSONObject json = new JSONObject(model.content);
                    json.put("chat_id", model.chatId);
                    json.put("send_role", "0");
                    model.content = json.toString();
                    model.save();
                    IMChattingHelper.sendChatMessage(model);
                    AppContext.getInstance().addInvateLessonTimer(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                updateLessonMenu();

                Intent intent = new Intent(aty, CallLessonActivity.class);
                intent.putExtra("uid", teacherId);
                intent.putExtra("name", teacherName);
                intent.putExtra("avatar", teacherAvatar);
                intent.putExtra("userType", teacherType);
                intent.putExtra("modelId", model.getId());
                startActivity(intent);

            }
        };
        return response;
    }

    public ApiJsonResponse createStartLessonHandler() {
        // userData must be a Map holding the button TextView under "btn". On failure that button
        // is re-enabled with the text 好的, and a non-zero "code" on success only shows the server
        // msg.
        ApiJsonResponse response = new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
                Map<String, Object> data = (Map<String, Object>) this.getUserData();
                TextView tv = (TextView) data.get("btn");
                tv.setText("好的");
                tv.setEnabled(true);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                int errCode = response.optInt("code");
                if (errCode != 0) {
                    String msg = response.optString("msg");
                    showToast(msg);
                    TLog.log(msg);
                }
            }
        };
        return response;
    }


    public ApiJsonResponse createTranslateHandler() {
        // Stores the first translation in memory and in trans_text, then shows it. Any failure
        // resets state to 1 so the translate button accepts taps again.
        ApiJsonResponse response = new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                TLog.log("code:" + code + " msg:" + msg);
                showToast(msg);
                MessageModel model = (MessageModel) this.getUserData();
                model.state = 1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                MessageModel model = (MessageModel) this.getUserData();
                try {
                    JSONObject dataJson = response.optJSONObject("data");
                    JSONArray array = dataJson.optJSONArray("translations");
                    if (array.length() > 0) {
                        JSONObject json = array.getJSONObject(0);
                        String str = json.optString("translatedText");
                        model.transText = str;
                        // Rows are matched by userid and created_at rather than by id, so every
                        // stored row with that pair receives the text.
                        Set set = new Update(MessageModel.class)
                                .set("trans_text = ?", str)
                                .where("userid = ? and created_at = ?", model.userid, model.created_at);
                        TLog.log("SQL:" + set.toSql());
                        set.execute();
                        model.transVisible = true;
                        model.state = 1;
                        adapter.notifyDataSetChanged();
                    } else {
                        this.onApiFailure(-1, "翻译失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onApiFailure(-1, "翻译失败");
                }
            }
        };
        return response;
    }

    public void updateLessonMenu() {
        // When no lesson runs, the lesson timer is stopped so the timer and the button agree.
        if (!AppContext.getInstance().isLessonning()) {
            AppContext.getInstance().stopLessonTimer(null);
        }

        // teacherId must parse as an int, or NumberFormatException is thrown here. Ids below 10000
        // and teacherType "2" get no lesson button.
        if (10000 > Integer.parseInt(teacherId)) {
            this.rightImageView.setVisibility(View.GONE);
        } else if ("2".equals(teacherType)) {
            this.rightImageView.setVisibility(View.GONE);
        } else {
            // During this teacher's lesson the stop button shows. During another lesson, or while
            // any invitation or one to this teacher is pending, the button is hidden and disabled.
            // Otherwise the start button shows.
            if (AppContext.getInstance().isLessonning()) {
                if (AppContext.getInstance().isLessonning(teacherId)) {
                    showStopLessonButton();
                } else {
                    this.disableLessonButton();
                }
            } else if (AppContext.getInstance().isInvateLesson()) {
                this.disableLessonButton();
            } else {
                if (AppContext.getInstance().isInvateLesson(teacherId)) {
                    this.disableLessonButton();
                } else {
                    showStartLessonButton();
                }
            }
        }
    }

    public boolean ishowStopLessonButton() {
        // True when the tag is 上课, which happens after showStartLessonButton. getTag() must not be
        // null, so one of the show methods has to run before doBeginLesson.
        return "上课".equals(rightImageView.getTag().toString());
    }

    public void disableLessonButton() {
        // Leaves the tag unchanged, so the next show method decides which branch the following tap
        // takes.
        this.rightImageView.setVisibility(View.GONE);
        this.rightImageView.setEnabled(false);
    }

    public void showStartLessonButton() {
        this.rightImageView.setTag("上课");
        this.rightImageView.setEnabled(true);
        this.rightImageView.setVisibility(View.VISIBLE);
        this.rightImageView.setBackgroundResource(R.mipmap.chat_startlesson_icon);
    }

    public void showStopLessonButton() {
        this.rightImageView.setTag("下课");
        this.rightImageView.setEnabled(true);
        this.rightImageView.setVisibility(View.VISIBLE);
        this.rightImageView.setBackgroundResource(R.mipmap.chat_stoplesson_icon);
    }

    public void scrollMyListViewToBottom() {
        if (this.mRealListView != null) {
            // Selection is posted so it runs after the list has taken the newly added rows into
            // account. With an empty adapter the index is -1.
            this.mRealListView.post(new Runnable() {
                @Override
                public void run() {
                    if (TalkActivity.this.mRealListView != null && TalkActivity.this.adapter != null) {
                        mRealListView.setSelection(adapter.getCount() - 1);
                    }
                }
            });
        }
    }

    public void addMessage(MessageModel model) {
        TLog.log("添加消息");
        // Appends at the newest end and scrolls. Nothing is saved here.
        this.adapter.addDataSource(model);
        this.scrollMyListViewToBottom();
    }

    public void updateMessage(MessageModel model) {
        TLog.log("修改消息");
        // Finds the in-list copy with indexOf and copies the type, content, both times and chatId
        // into it. Nothing is saved here, and a model not in the list is ignored.
        int index = adapter.getDataSource().indexOf(model);
        if (index != -1) {
            MessageModel m = adapter.getDataSource().get(index);
            m.type = model.type;
            m.content = model.content;
            m.created_at = model.created_at;
            m.local_create_at = model.local_create_at;
            m.chatId = model.chatId;
            adapter.notifyDataSetChanged();
        }
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public String getReceiverUid() {
        return this.teacherId;
    }


    /**
     * Handles responses for newer history. It walks the array from the last element down, so rows
     * are saved and appended in reverse array order. Every row is stored with state 1 and
     * local_create_at equal to created_at, inside one transaction.
     */
    final private ApiJsonResponse newMessageHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            super.onFinish();
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            List<MessageModel> list = new ArrayList<MessageModel>();
            // Any returned row enables swipe-refresh, since onRefresh then has an element 0 to
            // page from.
            if (response.length() > 0) {
                swRefreshLayout.setEnabled(true);
            }
            ActiveAndroid.beginTransaction();
            try {
                // sender_uid, receiver_uid, created_at and content are read with get*, so a row
                // missing any of them throws. The transaction is then never marked successful,
                // none of the batch is kept and nothing is added to the list.
                for (int i = response.length() - 1; i >= 0; i--) {
                    JSONObject json = response.getJSONObject(i);
                    String senderId = json.getString("sender_uid");
                    String receiverId = json.getString("receiver_uid");
                    long createTime = json.getLong("created_at");
                    int type = json.optInt("type");
                    String content = json.getString("content");

                    if (type == 1001) {
                        //文本内容直接存储
                    } else if (type == 1002) {
                        //图片内容: kept whole, as every reader opens its "data" object
                    } else if (type == 1008) {
                        JSONObject objJSON = new JSONObject(content);
                        // An invitation whose expire_time is above 0 hides the lesson button.
                        if (objJSON.optInt("expire_time") > 0) {
                            disableLessonButton();
                        }
                    }

                    MessageModel model = new MessageModel(senderId, receiverId, type, 1, content, createTime);
                    model.local_create_at = model.created_at;
                    model.save();
                    list.add(model);
                }
                adapter.addDataSource(list);
                scrollMyListViewToBottom();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        @Override
        public void onApiFailure(int code, String msg) {
            // err_code 10033 is only logged; any other failure shows a toast.
            if (code == 10033) {
                TLog.log("没有聊天记录，第一次上课");
            } else {
                showToast(msg);
            }
        }
    };
    /**
     * Server paging for swipe-refresh. An empty response shows a toast. Otherwise rows are saved
     * in reversed array order in one transaction and prepended to the list. Missing fields fall
     * back to opt* defaults instead of aborting the batch.
     */
    final private ApiJsonResponse historyHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            super.onFinish();
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            if (response.length() == 0) {
                showToast("没有更多消息了");
            } else {
                List<MessageModel> list = new ArrayList<MessageModel>();
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = response.length() - 1; i >= 0; i--) {
                        JSONObject json = response.optJSONObject(i);
                        String senderId = json.optString("sender_uid");
                        String receiverId = json.optString("receiver_uid");
                        long createTime = json.optLong("created_at");
                        int type = json.optInt("type");
                        String content = json.optString("content");

                        if (type == 1001) {
                            //文本内容直接存储
                        } else if (type == 1002) {
                            //图片内容: kept whole, as every reader opens its "data" object
                        }

                        MessageModel model = new MessageModel(senderId, receiverId, type, 1, content, createTime);
                        model.local_create_at = model.created_at;
                        model.save();
                        list.add(model);
                    }
                    // position is the number of prepended rows, so the message that was first
                    // before the refresh lands at that index.
                    int position = list.size();
                    list.addAll(adapter.getDataSource());
                    adapter.setDataSource(list);
                    ActiveAndroid.setTransactionSuccessful();
                    mRealListView.setSelection(position);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }

        @Override
        public void onApiFailure(int code, String msg) {
            if (code == 10033) {
                TLog.log("没有聊天记录，第一次上课");
            } else {
                showToast(msg);
            }
        }
    };

    /**
     * If the server reports has_lesson, the newest type 1009 row in this conversation starts
     * AppContext's lesson timer and the button is recomputed. With no such row nothing changes.
     */
    final private ApiJsonResponse updateFlgHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            boolean hasLesson = response.optBoolean("has_lesson", false);
            if (hasLesson) {
                response.optJSONObject("lesson_info");
                From from = new Select().from(MessageModel.class).orderBy("created_at desc")
                        .where("userid = ? and type = ? and (sender_uid = ? or receiver_uid= ?)", AppContext.getUid(), 1009, teacherId, teacherId).limit(1);
                TLog.log("SQL:" + from.toSql());
                TLog.log("有课=========");
                MessageModel model = (MessageModel) from.executeSingle();
                if (model != null) {
                    AppContext.getInstance().startLessonTimer(model);
                    updateLessonMenu();
                }
            }
        }
    };

    final private ApiJsonResponse isreadHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }
    };

    /**
     * Success stops the lesson timer, and failure code 10030 stops it too; other failures leave it
     * running. Both paths recompute the button, and onFinish closes the wait dialog.
     */
    final private ApiJsonResponse stopLessonHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            showWaitDialog("关闭上课中，请稍后...");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            TLog.log(msg);
            showToast(msg);
            if (code == 10030) {
                AppContext.getInstance().stopLessonTimer(null);
            }
            updateLessonMenu();
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            AppContext.getInstance().stopLessonTimer(null);
            updateLessonMenu();
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }
    };

    /**
     * audioHandler message codes: 1 starts the ticker, 2 is one 200 ms tick, 3 stops it. onDown,
     * onUp and onCancel send these as the literal numbers.
     */
    final private int MESSAGE_START_SOUND_ANIM = 1;
    final private int MESSAGE_ING_SOUND_ANIM = 2;
    final private int MESSAGE_STOP_SOUND_ANIM = 3;

    /**
     * Set in onDown and read in onUp and by the 60-second cap, so these fields describe only the
     * current recording.
     */
    String soundFileName = "";
    long soundLastTime = 0;
    MP3Player soundPlayer;

    Timer audioTimer = new Timer();
    Handler audioHandler;

    long totalAudioTime = 0;
    /**
     * totalAudioTime counts ticks for the displayed time and the cap. alreadySend stops a
     * recording that was already sent from being sent again on release.
     */
    boolean alreadySend = false;
    TimerTask audioTask = null;

    {
        // Created in an instance initializer, so the Handler binds to the looper of the thread
        // that constructs the activity, and ticks from the Timer thread reach the UI through it.
        audioHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_START_SOUND_ANIM:
                        alreadySend = false;
                        totalAudioTime = 0;
                        // Any leftover task is cancelled before a new one is scheduled, so two
                        // tickers don't run together.
                        if (audioTask != null) {
                            audioTask.cancel();
                            audioTask = null;
                        }
                        audioTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = MESSAGE_ING_SOUND_ANIM;
                                // Runs on the Timer thread. The volume is sampled there and passed
                                // in msg.obj.
                                msg.obj = TalkActivity.this.soundPlayer.getVolume();
                                audioHandler.sendMessage(msg);
                            }
                        };
                        if (audioTimer != null) {
                            audioTimer.schedule(audioTask, 0, 200);
                        }
                        break;
                    case MESSAGE_ING_SOUND_ANIM:
                        // Each tick adds a fixed 200 ms rather than measuring real elapsed time.
                        totalAudioTime += 200;
                        Date date = new Date(totalAudioTime);
                        // The "mm:ss" pattern is read in UTC, so it shows elapsed time in every
                        // zone. For example, 65 000 ms shows "01:05".
                        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                        sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String str = sf.format(date);

                        RecordTimeEvent event = RecordTimeEvent.create();
                        event.time = str;
                        EventBus.getDefault().post(event);

                        // At 60 000 ms (300 ticks) the recording stops and is sent as a 60-second
                        // sound message, and alreadySend then keeps onUp from sending it again.
                        if (totalAudioTime >= 60 * 1000) {
                            TalkActivity.this.showToast("语音最长可录制60秒");
                            if (audioTask != null) {
                                audioTask.cancel();
                                audioTask = null;
                            }
                            TalkActivity.this.soundPlayer.stopRecod();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("time", 60);
                                json.put("url", "");
                                json.put("name", TalkActivity.this.soundFileName);
                                final String content = json.toString();

                                MessageModel model = new MessageModel(TalkActivity.this.studentId, TalkActivity.this.teacherId, 1003, 3, content, getCurrentTime());
                                model.save();
                                TalkActivity.this.adapter.addDataSource(model);
                                TalkActivity.this.scrollMyListViewToBottom();
                                TalkActivity.this.sendSoundMessage(TalkActivity.this.aty, model);
                                TalkActivity.this.alreadySend = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case MESSAGE_STOP_SOUND_ANIM:
                        // Cancelling the task stops further ticks. Timer threads that are already
                        // running may still deliver one queued tick.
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
    }

    @OnClick(R.id.trans_topbar_close)
    public void onCloseTopbar(){
        // Hides the translation top bar for this screen instance only; nothing is stored.
        transTopbar.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_tanslate_appeal)
    public void onTranslateAppeal(){
        // Finds the newest type 1025 row this user sent to this teacher and opens AppealActivity
        // with its translation_id and classify "2". Without such a row the tap does nothing.
        From from = new Select().from(MessageModel.class).orderBy("created_at desc")
                .where("userid = ? and type = ? and sender_uid= ? and receiver_uid= ?", AppContext.getUid(), 1025, AppContext.getUid(), teacherId).limit(1);
        TLog.log("SQL:" + from.toSql());

        MessageModel model = (MessageModel) from.executeSingle();
        if(model != null){
            try{
                JSONObject json = new JSONObject(model.content);
                String tid = json.optString("translation_id");
                TLog.log(model.getId()+"tid " + tid);

                Intent intent = new Intent(aty, AppealActivity.class);
                intent.putExtra("teacher_uid", teacherId);
                intent.putExtra("appealedId", tid);
                intent.putExtra("classify", "2");
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @OnClick(R.id.btn_tanslate_evaluation)
    public void onTranslateEvalua(){
        // Same lookup as onTranslateAppeal, opening EvaluationActivity in "trans" mode with the
        // translation_id.
        From from = new Select().from(MessageModel.class).orderBy("created_at desc")
                .where("userid = ? and type = ? and sender_uid= ? and receiver_uid= ?", AppContext.getUid(), 1025, AppContext.getUid(), teacherId).limit(1);
        TLog.log("SQL:" + from.toSql());

        MessageModel model = (MessageModel) from.executeSingle();
        if(model != null){
            try{
                JSONObject json = new JSONObject(model.content);
                String tid = json.optString("translation_id");
                TLog.log(model.getId()+"tid " + tid);
                Intent intent = new Intent(aty, EvaluationActivity.class);
                intent.putExtra("teacher_uid", teacherId);
                intent.putExtra("translation_id", tid);
                intent.putExtra("type", "trans");
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Callbacks that TalkAdapter's rows raise through setOnChatItemClickListener. Every position
     * argument indexes adapter.getDataSource().
     */
    public interface OnChatItemClickListener {

        /**
         * name is looked up among the collected image URLs, so it has to equal the tapped image's
         * relative_url value for the viewer to open on it.
         */
        public void onImageClick(View view, int position, String name);

        public void onTextLongClick(View view, int position);

        public void onInvateClick(View view, int position, int expire_time);

        public void onInvateCancelClick(View view, int position);

        public void onReSendClick(View view, int position);

        public void onAvatarClick(View view, int position);

        public void onSoundClick(View view, int position);

        public void onSoundLongClick(View view, int position);

        public void onImageLongClick(View view, int position);

        public void onEvaluatClick(View view, int position, String chatId, String lessonId);

        //学习记录
        public void onLearnHistory(View view, int position, String recordId);

        //教学库
        public void onTeachLib(View view, int position);

        //打赏
        public void onRewardClick(View view, int position);

    }
}
