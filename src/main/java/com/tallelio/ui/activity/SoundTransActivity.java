/*
 * Lets the user record a voice clip of at most 60 seconds, play it back, choose a source-target
 * language pair and a field, and enter a reward, then uploads the clip and opens WaitCallActivity
 * with those details. One java.util.Timer runs two one-second TimerTasks that count recordTime and
 * playTime off the main thread and post to two Handlers, which update the mm:ss labels and
 * progress bars. When the reward exceeds the fetched balance, onCall starts a WeChat top-up
 * instead: a server order, a payment request, then a WXPayEvent through EventBus that leads to an
 * order query and a result screen. initData can restore the last unsent recording from a per-user
 * saved JSON entry.
 */
package com.tallelio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.WXPayEvent;
import com.tallelio.ui.widget.PickerView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.LangsHelper;
import com.tallelio.util.MP3Player;
import com.tallelio.util.TLog;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundTransActivity extends BaseActivity {
    @Bind(R.id.btn_record)
    ImageView btnRecord;
    @Bind(R.id.btn_record_confirm)
    ImageView btnRecordConfirm;
    @Bind(R.id.txt_play_time)
    TextView playTimeView;
    @Bind(R.id.btn_play)
    CheckBox btnPlay;
    @Bind(R.id.progress_play)
    ProgressBar playProgress;
    @Bind(R.id.ly_play)
    View playView;
    @Bind(R.id.txt_record_time)
    TextView recordTimeView;
    @Bind(R.id.progressBar1)
    ProgressBar recordProgress;
    @Bind(R.id.ly_record)
    View recordView;
    @Bind(R.id.ed_money)
    EditText moneyView;
    @Bind(R.id.txt_field)
    TextView fieldView;
    /**
     * Set from the order response in payHandler and read later by the order query after a
     * successful payment.
     */
    String trade_no;
    /**
     * money, fieldId, balance and soundFileName start empty, and onCall treats an empty string as
     * not yet set.
     */
    String money = "";
    String fieldId = "";
    String fieldName = "";
    String balance = "";
    String content = "";
    String soundFileName = "";
    MP3Player soundPlayer;
    long soundStartTime;
    /**
     * Tells onPlay whether to resume the paused player or start the file anew, and makes the play
     * task stop counting while playback is paused.
     */
    boolean isSoundPause = false;
    /**
     * Upper limit in seconds for a recording and the maximum of both progress bars; the record
     * task ends recording once its counter passes it.
     */
    int maxTime = 60;
    int recordTime = 0;
    int playTime = 0;
    /**
     * A single timer thread runs both tasks, so their ticks never overlap; stopTimer cancels it
     * for good.
     */
    Timer timer = new Timer();
    TimerTask recordTask = null;
    TimerTask playTask = null;
    /**
     * Created while the activity is built on the main thread, so messages posted from timer
     * threads are handled there and can safely touch views.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case 1://播放完成

                        // Unchecking the button and zeroing playTime make the next tap start
                        // playback from the beginning with a fresh counter.
                        btnPlay.setChecked(false);
                        playTime = 0;

                        stopPlayTask();
                        break;

                    case 2://播放中

                        // The seconds are turned into milliseconds and formatted as mm:ss, so 75
                        // seconds shows "01:15", in UTC so no zone offset shifts the minutes.
                        Date date2 = new Date(playTime * 1000);
                        // The seconds become milliseconds and are printed as minutes and seconds
                        // in UTC, so 75 seconds shows as "01:15" with no zone offset shifting the
                        // minutes.
                        SimpleDateFormat sf2 = new SimpleDateFormat("mm:ss");
                        sf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String str2 = sf2.format(date2);
                        playTimeView.setText(str2);
                        playProgress.setProgress(playTime);
                        TLog.log(str2);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                // Any exception from the view updates is printed and dropped, so one bad message
                // does not stop later ones.
                e.printStackTrace();
            }
        }
    };
    /**
     * Message 1 ends a recording, whether it comes from the confirm button or from the record task
     * passing maxTime; message 2 refreshes the record label and progress bar.
     */
    Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://录制完毕

                    // The ticker is cancelled before the recorder stops, so no later tick changes
                    // recordTime or the record label after the panels switch to playback.
                    stopRecordTask();
                    stopRecord();
                    break;

                case 2://录制中

                    // For example, recordTime 5 gives 5000 ms, shown as "00:05"; with the
                    // 60-second cap the int product stays far below overflow.
                    Date date = new Date(recordTime * 1000);
                    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String str = sf.format(date);
                    recordTimeView.setText(str);
                    recordProgress.setProgress(recordTime);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //账户余额
    private final ApiJsonResponse payBalanceResponse = new ApiJsonResponse() {
        // The balance text is kept for onCall's comparison and shown as the amount field's hint;
        // until this succeeds, balance stays empty and onCall reports no balance.
        @Override
        public void onApiSuccess(JSONObject response) {
            balance = response.optString("balance");
            moneyView.setHint("账户余额" + balance + "元");
        }
    };
    //支付的hanler
    ApiJsonResponse payHandler = new ApiJsonResponse() {
        // Shows a wait dialog that stays up through the whole top-up; failures hide it here, and a
        // finished payment hides it in onEventMainThread.
        @Override
        public void onStart() {
            TLog.log("开始充值");
            showWaitDialog("正在充值");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            TLog.log(msg);
            hideWaitDialog();
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {//充值链接
            String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php";
            TLog.log("获取订单中...");

            // The prepay id, nonce and timestamp are kept for building the PayReq once the next
            // request returns, and trade_no is kept for the later order query.
            trade_no = response.optString("trade_no");
            final String prepay_id = response.optString("prepay_id");
            final String nonce_str = response.optString("nonce_str");
            final String timestamp = response.optString("timestamp");

            RequestParams params = new RequestParams();
            params.put("plat", "android");
            // Sends a GET with plat=android to the fixed URL; its body is not read, and only a
            // success goes on to build and send the PayReq from the earlier values.
            ApiHttpClient.getHttpClient().get(aty, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideWaitDialog();
                    TLog.log("充值不成功" + responseString);
                    AppContext.showToast("充值不成功");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    PayReq req = Util.BuildCallAppParams(prepay_id, nonce_str, timestamp);
                    TLog.log("正常调起支付:" + req.sign);
                    // The payment result does not come back here; it arrives later as a WXPayEvent
                    // handled by onEventMainThread.
                    api.sendReq(req);
                }
            });
        }
    };
    private IWXAPI api;
    //查询订单信息
    ApiJsonResponse queryHandler = new ApiJsonResponse() {
        // A failed order query opens PayResult2Activity with the server message, and a success
        // opens PayResult1Activity showing the reward amount that was charged.
        @Override
        public void onStart() {

        }

        @Override
        public void onApiFailure(int code, String msg) {
            TLog.log(msg);
            Intent i = new Intent(aty, PayResult2Activity.class);
            i.putExtra("title", "充值详情");
            i.putExtra("info", msg);
            startActivity(i);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            Intent i = new Intent(aty, PayResult1Activity.class);
            i.putExtra("title", "充值详情");
            i.putExtra("info", "充值金额￥" + money);
            startActivity(i);
        }
    };
    @Bind(R.id.ly_select_language)
    View selectView;
    @Bind(R.id.pv1)
    PickerView pv1;
    @Bind(R.id.pv2)
    PickerView pv2;
    /**
     * Both views come from the inflated top_language layout, not from the binder; topTxtView holds
     * the pair as "source-target", which onCall splits on "-".
     */
    CheckBox topStateView;
    TextView topTxtView;
    private LayoutInflater mInflater;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_trans;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registering here pairs with unregistering in onDestroy, and without it onEventMainThread
        // would never get payment results.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // Returning true consumes every touch on the language panel, so taps do not reach the
        // views underneath while it is open.
        selectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //设置长度
        recordProgress.setMax(maxTime);
        playProgress.setMax(maxTime);
        // The API object is created and registered here, before onCall uses it to check the
        // installed app and to send payment requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        soundPlayer = new MP3Player();
        mInflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.top_language, null);
        topStateView = (CheckBox) v.findViewById(R.id.top_state);
        topTxtView = (TextView) v.findViewById(R.id.top_txt);
        // 添加布局,添加进入的是一个容器
        initActionBar("","呼叫");
        topBarCenterLayout.addView(v);

        // Each picker gets its own copy of the language names, so changes to one list do not
        // affect the other.
        List<String> data1 = new LinkedList<String>();
        data1.addAll(LangsHelper.getInstance().getAllName());
        List<String> data2 = new LinkedList<String>();
        data2.addAll(LangsHelper.getInstance().getAllName());
        pv1.setData(data1);
        pv2.setData(data2);
        //设置初始值
        String sname=LangsHelper.getInstance().getNameByCode(LangsHelper.getInstance().getTransSourceLanguageCode());
        // The pickers and the top label start from the stored source and target codes, mapped to
        // names, in the same "source-target" form that selectOk writes.
        String tname=LangsHelper.getInstance().getNameByCode(LangsHelper.getInstance().getTransTargetLanguageCode());
        topTxtView.setText(sname+"-"+tname);
        pv1.setSelected(sname);
        pv2.setSelected(tname);
        // Tapping the top bar title shows or hides the language panel and keeps the arrow checkbox
        // in step with it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectView.getVisibility() == View.GONE) {
                    selectView.setVisibility(View.VISIBLE);
                    topStateView.setChecked(true);
                } else {
                    selectView.setVisibility(View.GONE);
                    topStateView.setChecked(false);
                }
            }
        });
        // Confirm stays disabled until startRecord begins a recording.
        btnRecordConfirm.setEnabled(false);
        //恢复以前的录制
        String json=AppContext.get(AppContext.getUid()+"_last_sound_translate","");
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject lastJson=new JSONObject(json);
                moneyView.setText(lastJson.optString("money"));
                fieldId=lastJson.optString("field_id");
                fieldName=lastJson.optString("field_name");
                fieldView.setText(fieldName);
                soundFileName=lastJson.optString("soundFileName");
                recordTime=lastJson.optInt("soundtime");
                recordView.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);

                // The restored length is capped at 60, so a saved 75 becomes 60 and the label
                // reads "01:00".
                recordTime=Math.min(60,recordTime);
                Date date = new Date(recordTime * 1000);
                SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                playTimeView.setText(sf.format(date));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched again on each resume, so a top-up made while away counts in the
        // next onCall check.
        HttpApi.translation.getPayBalance(aty, AppContext.getUid(), payBalanceResponse);//更新账户余额
        hideWaitDialog();
    }

    @OnClick(R.id.btn_select_field)
    public void onSelectField() {

        Intent intent = new Intent(aty, GetFieldsActivity.class);
        // Request code 10 is the one onActivityResult accepts for the chosen field.
        startActivityForResult(intent, 10);
    }

    //创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call, menu);
        return true;
    }

    @Override
    public void rightButton(View v) {
        super.rightButton(v);

        // onCall runs only from the confirm dialog's listener, so nothing is uploaded or paid
        // without that step.
        DialogUtil.getConfirmDialog(aty, "您确定要支付并呼叫在线翻译者吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCall();
            }
        }).show();
    }

    /**
     * Checks run in order: recording finished (play panel shown), positive whole-number reward,
     * field chosen, balance known, file name set; each failed check shows a toast and returns.
     */
    public void onCall() {
        money = moneyView.getText().toString().trim();
        if (playView.getVisibility() == View.GONE) {
            showToast("没有完成录音");
            return;
        }
        if ("".equals(money)) {
            showToast("请输入悬赏金额");
            return;
        } else {
            try {
                // The reward must parse as an int: "10" passes, "10.5" and "abc" fail in parsing,
                // and "0" or "-3" fail the sign check.
                int i = Integer.parseInt(money);
                if (i <= 0) {
                    showToast("请输入悬赏金额");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("请输入悬赏金额");
                return;
            }
        }
        if ("".equals(fieldId)) {
            showToast("请选择领域");
            return;
        }
        //判断余额
        if ("".equals(balance)) {
            showToast("没有可用余额");
            return;
        }
        if ("".equals(soundFileName)) {
            showToast("请先录制语音");
            return;
        }

        //判断钱不够
        if (Float.parseFloat(money) > Float.parseFloat(balance)) {
            // Reached when the reward, read as a float, exceeds the balance: a reward of 50
            // against a balance of 30.5 starts a top-up and returns without uploading.
            showToast("余额不足,先微信充值");
            if (!api.isWXAppInstalled()) {
                showToast("手机中没有安装微信客户端");
            } else {

                // 支持微信支付所需的最低 API 版本
                boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                // The order is for the whole reward, not for the gap between reward and balance,
                // and payHandler carries on from the order response.
                if (isPaySupported) {
                    //获取支付订单
                    HttpApi.pay.wxOrder(this, AppContext.getUid(), Float.parseFloat(money), "对话世界充值", "2", payHandler);
                } else {
                    showToast("您目前版本的微信不支持此功能");
                }
            }
            return;
        }


        // The clip is read from the app's audio folder under the name set by startRecord or
        // restored in initData; the catch below hides the wait dialog if the upload cannot open
        // the file.
        File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + soundFileName);
        try {
            showWaitDialog("开始呼叫");
            // The recorded length goes up as a string of whole seconds.
            HttpApi.file.soundUpload(aty, file, "" + recordTime, new ApiTextReponse() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    // On an HTTP failure only the dialog closes, so the user stays on this screen
                    // with the form still filled in.
                    hideWaitDialog();
                    String ex = String.valueOf(responseString);
                    TLog.log(ex);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    TLog.log("json:" + responseString);
                    // An answer with an err_code other than "0" is shown and not sent on.
                    try {
                        // An answer whose err_code is not "0" shows the server message and stops
                        // here; a body that is not JSON skips the check and carries on.
                        JSONObject json = new JSONObject(responseString);
                        if (!"0".equals(json.optString("err_code"))) {
                            hideWaitDialog();
                            showToast(json.optString("msg"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The top label "A-B" splits into ["A", "B"], and each name is mapped back to
                    // its language code for the call.
                    String[] arr = topTxtView.getText().toString().split("-");
                    String sourceLanguage = LangsHelper.getInstance().getCodeByName(arr[0]);
                    String targetLanguage = LangsHelper.getInstance().getCodeByName(arr[1]);
                    TLog.log("翻译 " + sourceLanguage + ":" + targetLanguage);
                    Intent i = new Intent(aty, WaitCallActivity.class);
                    i.putExtra("source_language", sourceLanguage);
                    i.putExtra("target_language", targetLanguage);
                    i.putExtra("content", content);
                    i.putExtra("field_id", fieldId);
                    i.putExtra("field_name", fieldName);
                    // The whole upload response text is passed on as voice_url.
                    i.putExtra("voice_url", responseString);
                    i.putExtra("soundFileName", soundFileName);
                    i.putExtra("money", money);
                    i.putExtra("soundtime", recordTime + "");
                    startActivity(i);
                    // Finishing removes this screen from the back stack, and onDestroy then
                    // releases the player and the timer.
                    finish();
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            hideWaitDialog();
        }
    }

    // 收到微信支付结果
    public void onEventMainThread(WXPayEvent event) {
        // EventBus calls this method on the main thread because of its name, and it closes the
        // wait dialog left open since payHandler started.
        hideWaitDialog();
        // 5: 微信支付的返回类型
        if (event.resp.getType() == 5) {
            // Error code 0 offers a dialog whose listener queries the order by trade_no; any other
            // code shows a failure toast.
            if (event.resp.errCode == 0) {

                //umeng 充值成功
                AppUtil.umengEvent(aty, "umeng_charge_sucess");

                //查询是否充值成功
                DialogUtil.getConfirmDialog(aty, "查看支付状态", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpApi.pay.query(aty, trade_no, queryHandler);
                    }
                }).show();
            } else {
                AppContext.showToast("充值失败");
            }
        }
    }

    @OnClick(R.id.btn_record)
    public void onRecordStart(View v) {
        //实时语音检查
        if (AppContext.isRealAudio()) {
            // Recording is refused while a live voice call is active.
            showToast("实时语音通话中，请挂断后播放");
        } else {
            startRecord();
        }
    }

    @OnClick(R.id.btn_record_confirm)
    public void onRecordConfirm() {
        // Confirming goes through the same handler message as the timeout, so stopping always
        // happens on the main thread in one place.
        recordHandler.sendEmptyMessage(1);
    }

    /**
     * Does nothing but log while a recording is already running; otherwise it resets the counter,
     * starts a new file and the ticker, and locks the record button until a delete unlocks it.
     */
    public void startRecord() {
        // 检查是否处在录音模式
        if (!soundPlayer.isRecording()) {
            recordTime = 0;
            soundStartTime = System.currentTimeMillis();
            // The file name carries the current time in milliseconds, so each recording gets a new
            // file.
            soundFileName = "android_translation" + "_" + new Date().getTime() + ".mp3";
            soundPlayer.startRecord(soundFileName);
            startRecordTask();
            btnRecord.setEnabled(false);
            btnRecordConfirm.setEnabled(true);
        } else {
            TLog.log("录音中");
        }
    }


    /**
     * Stops the recorder, moves the final time label from the record panel to the play panel, and
     * resets the record panel to zero.
     */
    public void stopRecord() {
        soundPlayer.stopRecod();
        recordView.setVisibility(View.GONE);
        playTimeView.setText(recordTimeView.getText());
        recordTimeView.setText("00:00");
        recordProgress.setProgress(0);
        playView.setVisibility(View.VISIBLE);
        playProgress.setProgress(0);
    }


    @OnClick(R.id.btn_play)
    public void onPlay(CheckBox v) {
        // The box's state after the tap decides the action: checked resumes a paused player or
        // starts the file from the start, and unchecked pauses.
        if (AppContext.isRealAudio()) {
            showToast("实时语音通话中，请挂断后播放");
        } else {
            if (v.isChecked()) {
                if (isSoundPause) {
                    TLog.log("重新播放");
                    soundPlayer.mediaPlayer.start();
                } else {
                    TLog.log("开始播放");
                    // The completion listener is attached only on a fresh start, and its message 1
                    // unchecks the button and stops the play ticker.
                    soundPlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            TLog.log("播放完成");
                            playHandler.sendEmptyMessage(1);
                        }
                    });
                    soundPlayer.startPlay(AppConfig.DEFAULT_SAVE_AUDIO_PATH + soundFileName, null);
                    startPlayTask();
                }
                isSoundPause = false;

            } else {
                TLog.log("暂停");
                // The play task keeps running while paused, but the flag makes it skip counting,
                // so the label holds still.
                isSoundPause = true;
                soundPlayer.mediaPlayer.pause();
            }
        }

    }

    @OnClick(R.id.btn_delete)
    public void onDelete() {
        // On confirm, stops the ticker and playback, deletes the file, puts both panels back to
        // their starting state, and clears soundFileName so onCall reports no recording.
        DialogUtil.getConfirmDialog(aty, "确定要删除录音么？", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPlayTask();
                if (soundPlayer.isPlaying()) {
                    soundPlayer.stopPlay();
                }
                btnPlay.setChecked(false);
                isSoundPause = false;
                playTime = 0;
                File file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + soundFileName);
                file.delete();
                recordView.setVisibility(View.VISIBLE);
                recordTimeView.setText("00:00");
                recordProgress.setProgress(0);

                btnRecord.setEnabled(true);
                btnRecordConfirm.setEnabled(false);
                playView.setVisibility(View.GONE);
                playTimeView.setText("00:00");
                playProgress.setProgress(0);
                soundFileName = "";
            }
        }).show();
    }

    /**
     * Any previous play ticker is cancelled first, so only one counts: playing 3 seconds, pausing,
     * then resuming carries on from "00:03".
     */
    public void startPlayTask() {
        stopPlayTask();
        playTask = new TimerTask() {

            @Override
            public void run() {
                if (!isSoundPause) {
                    playTime++;
                    playHandler.sendEmptyMessage(2);
                    TLog.log("播放中...." + playTime);
                }

            }
        };
        // The first tick comes one second after scheduling and then every second after that.
        timer.schedule(playTask, 1000, 1000);
    }

    public void stopPlayTask() {
        if (playTask != null) {
            playTask.cancel();
            playTask = null;
        }
    }

    /**
     * With maxTime 60, tick 60 shows "01:00", and tick 61 passes the limit and sends message 1 to
     * end the recording.
     */
    public void startRecordTask() {
        stopRecordTask();
        recordTask = new TimerTask() {

            @Override
            public void run() {
                recordTime++;
                if (recordTime > maxTime) {
                    // Clamping back to 60 keeps the length sent by onCall and shown on the labels
                    // at the cap.
                    recordTime = Math.min(60, recordTime);
                    recordHandler.sendEmptyMessage(1);
                } else {
                    recordHandler.sendEmptyMessage(2);
                    TLog.log("录音中...." + recordTime);
                }

            }
        };
        timer.schedule(recordTask, 1000, 1000);
    }

    /**
     * Cancelling and clearing the reference make repeated calls harmless.
     */
    public void stopRecordTask() {
        if (recordTask != null) {
            recordTask.cancel();
            recordTask = null;
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the reference is cleared; onDestroy is the only
     * caller here.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Teardown order: stop event delivery, cancel both tickers and the timer so no more handler
     * messages arrive, stop any recording or playback, then release the player.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopRecordTask();
        stopPlayTask();
        stopTimer();
        if (soundPlayer.isRecording()) {
            soundPlayer.stopRecod();
        }
        if (soundPlayer.isPlaying()) {
            soundPlayer.stopPlay();
        }
        soundPlayer.release();
        super.onDestroy();
    }

    /**
     * Accepts only an OK result for request code 10, and copies the returned id and name into the
     * chosen field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //请求成功
        if (Activity.RESULT_OK == resultCode && 10 == requestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:

                    Bundle b = data.getExtras();
                    String id = b.getString("id");
                    String name = b.getString("name");
                    fieldId = id;
                    fieldName = name;
                    fieldView.setText(fieldName);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Closes the panel and writes the two picker selections into the top label as "source-target",
     * the text onCall later splits.
     */
    @OnClick(R.id.btn_select_ok)
    public void selectOk() {
        selectView.setVisibility(View.GONE);
        topStateView.setChecked(false);
        TLog.log(pv1.getSelected());
        TLog.log(pv2.getSelected());
        topTxtView.setText(pv1.getSelected() + "-" + pv2.getSelected());
    }
}
