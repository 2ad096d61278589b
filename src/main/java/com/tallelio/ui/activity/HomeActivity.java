/*
 * HomeActivity is the app's main screen: a FragmentTabHost with one tab per MainTab value, plus
 * the wiring for push notifications, headset audio routing and data fetched from the server. init
 * reads a device id, registers for EventBus, registers a broadcast receiver and installs the push
 * notification callback, and initView builds the tabs. onStart and onResume ask the server for
 * languages, the user profile, common config and a coupon, and their handlers write into
 * AppContext and the local UserModel table. Push registration results go from XGPushManager
 * callbacks through HandlerExtension, which uploads the token on success. The back key needs two
 * presses within two seconds to exit, and onDestroy unregisters what init registered.
 */
package com.tallelio.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.UserModel;
import com.tallelio.event.ConfigurationChangedEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.MainTab;
import com.tallelio.ui.widget.RedPackageDialog;
import com.tallelio.util.LangHelper;
import com.tallelio.util.LangsHelper;
import com.tallelio.util.SPUtil;
import com.tallelio.util.TLog;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.rtmp.TXRtmpApi;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity
        implements View.OnTouchListener, TabHost.OnTabChangeListener {
    /**
     * Tab container built in initView; setCurrentTab delegates to it, so it needs initView to have
     * run first.
     */
    FragmentTabHost mTabHost;
    private MsgReceiver updateReceiver;
    /**
     * Red dot inside the indicator of the tab at index 1, captured in initView and hidden by
     * onTabChanged.
     */
    View newCirclePoint;
    /**
     * Holds the Message most recently obtained from pushHandler; each registration callback
     * replaces it before filling in what and obj.
     */
    Message pushMessage = null;
    /**
     * Created in init and holds this activity only through a weak reference.
     */
    HandlerExtension pushHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Device id sent with HttpApi.common.init on every onResume; it holds the ANDROID_ID value
     * when reading the IMEI is refused.
     */
    String imei;


    @Override
    protected void init(Bundle savedInstanceState) {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // Apps may no longer read the IMEI; the device's Android id stands in for it.
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        TLog.log("用户登录：" + AppContext.getUid());
        // 注册EventBus
        EventBus.getDefault().register(this);


        // The receiver handles both the custom update action and headset plug broadcasts;
        // onDestroy unregisters it, so the two calls must stay paired.
        updateReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talkworld.ui.activity.UPDATE_MESSAGE");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(updateReceiver, intentFilter);


        pushHandler = new HandlerExtension(HomeActivity.this);
        // Each push-registration result is sent in a Message of its own taken from this handler.
        pushMessage = pushHandler.obtainMessage();

        // Installs a callback that takes over how incoming push notifications are shown; see
        // handleNotify below.
        initXG();

        // 播放自定义通知栏铃声和震动提醒
        initCustomPushNotificationBuilder(this.getApplicationContext());
        // Cached for MsgReceiver, which fetches it again if it is still null when a headset
        // broadcast arrives.
        audioManager = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
    }


    @Override
    protected void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // R.id.maincontent is the container where the fragment of the selected tab is placed.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);

        // setShowDividers exists only from API 11, so older devices keep their default dividers.
        if (Build.VERSION.SDK_INT > 10) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        // One tab per MainTab constant, in declaration order; the title string is both the visible
        // label and the tab id that onTabChanged compares against.
        final MainTab[] tabs = MainTab.values();
        final int size = tabs.length;
        for (int i = 0; i < size; i++) {
            MainTab mainTab = tabs[i];
            TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));
            View indicator = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
            TextView title = (TextView) indicator.findViewById(R.id.tab_title);
            title.setText(getString(mainTab.getResName()));
            Drawable drawable = this.getResources().getDrawable(mainTab.getResIcon());
            title.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

            tab.setIndicator(indicator);
            mTabHost.addTab(tab, mainTab.getClz(), null);
            // onTouch returns false, so the listener never consumes touches and tab switching
            // still works.
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);

            if (i == 1) {
                newCirclePoint = indicator.findViewById(R.id.red_point);
            }
        }
        // The change listener is attached only after this call, so selecting the first tab here
        // does not reach onTabChanged.
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);

        int[] versionData = TXRtmpApi.getSDKVersion();
        // The length check guards the three index reads; a shorter or null array just skips the
        // log line.
        if (versionData != null && versionData.length >= 3) {
            TLog.log("rtmp sdk version is:" + versionData[0] + "." + versionData[1] + "." + versionData[2]);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TLog.log("onConfigurationChanged");
        // Subscribers to ConfigurationChangedEvent receive the change through EventBus instead of
        // being called directly.
        EventBus.getDefault().post(new ConfigurationChangedEvent());
    }

    /**
     * pos indexes the tabs in MainTab declaration order, for example 0 for the first tab.
     */
    public void setCurrentTab(int pos) {
        mTabHost.setCurrentTab(pos);
    }

    /**
     * Sets the push SDK's default notification style: the alarm ringtone as sound, default
     * vibration, and auto-cancel when tapped.
     */
    private void initCustomPushNotificationBuilder(Context context) {
        XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
        build.setSound(RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_ALARM))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setFlags(Notification.FLAG_AUTO_CANCEL);
        XGPushManager.setDefaultNotificationBuilder(this.getApplicationContext(), build);
    }


    public void initXG() {
        XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
            @Override
            public void handleNotify(XGNotifaction xGNotifaction) {
                // Nothing is shown when the "sw1" setting is false; a missing setting counts as
                // true.
                if (AppContext.get("sw1", true)) {
                    String title = xGNotifaction.getTitle();
                    String content = xGNotifaction.getContent();

                    String customContent = xGNotifaction.getCustomContent();
                    TLog.log("处理信鸽通知：title:" + title + " content:" + content + " customContent:" + customContent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);

                    // Tapping the notification opens HomeActivity through a back stack built by
                    // TaskStackBuilder; request code 0 with FLAG_UPDATE_CURRENT makes every
                    // notification reuse and update one PendingIntent.
                    Intent resultIntent = new Intent(aty, HomeActivity.class);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(aty);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // When "sw2" is false the real text is hidden behind a generic message, while
                    // the title stays fixed.
                    if (!AppContext.get("sw2", true)) {
                        content = "您有一条新消息";
                    }
                    // 未连接且未被踢下线时才发送通知
                    if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS
                            && !SDKCoreHelper.isKickOff()) {
                        // Using a constant notification id means each new push replaces the
                        // previous notification instead of stacking.
                        notificationManager.notify(R.mipmap.ic_launcher,
                                new NotificationCompat.Builder(aty)
                                        .setContentTitle("对话世界")
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setContentText(content)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setLights(0xFFFF0000, 3000, 3000) //闪灯的灯光颜色、亮时长及暗时长
                                        .setSound(soundUri, AudioManager.STREAM_MUSIC) //铃声等
                                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                        .setContentIntent(resultPendingIntent) //任务堆栈
                                        .build()
                        );
                        TLog.log("home通知====");
                    }
                }
            }
        });
    }

    // 切换tab
    @Override
    public void onTabChanged(String tabId) {
        TLog.log("tabId===" + tabId);
        // Tab ids are the titles given in initView, so this matches the tab whose title string is
        // exactly this text.
        if ("圈子".equals(tabId)) {
            newCirclePoint.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Reads the first coupon_detail entry, but whether the red package dialog appears depends only
     * on the stored "reg" flag.
     */
    private final ApiJsonResponse couponHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errCode, String errDesc) {
            TLog.log(errDesc);
        }

        @Override
        public void onApiSuccess(JSONObject data) {
            String is_valid = data.optString("is_valid");
            JSONArray array = data.optJSONArray("coupon_detail");
            JSONObject detailJSON = array.optJSONObject(0);
            String coupon = detailJSON.optString("coupon");
            String title = detailJSON.optString("title");
            String content = detailJSON.optString("content");
            String is_receive = detailJSON.optString("is_receive");
            // The "reg" flag is written only after a ticket request succeeds, so a failed request
            // lets the dialog appear again on the next check.
            boolean isone= SPUtil.readBoolean(aty,AppContext.REGINDEX,"reg");
            if(!isone){
                final  RedPackageDialog dialog = new RedPackageDialog(aty);
                dialog.setCanRedPackagePopupListener(new RedPackageDialog.CancelPackagePopupWindowListener() {
                    @Override
                    public void onCancelReadPackageClick() {
                        dialog.cancel();
                    }
                });
                HttpApi.coupon.getticket(HomeActivity.this, AppContext.getUid(), new ApiJsonResponse() {
                    @Override
                    public void onStart() {
                        showWaitDialog("请稍后...");
                    }

                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiFailure(int errCode, String errDesc) {
                        showToast(errDesc);
                    }

                    @Override
                    public void onApiSuccess(JSONObject data) {
                        SPUtil.write(aty,AppContext.REGINDEX,"reg",true);
                        dialog.setFee(data.optString("ticket_fee"));
                    }
                });
                // The dialog is shown at once while the ticket request runs; the fee is filled in
                // only when the request succeeds.
                dialog.show();
            }

        }
    };

    /**
     * Upserts the current user's profile: finds the UserModel row by userid, creates one if none
     * exists, copies the response fields in and saves; any exception is only printed.
     */
    private final ApiJsonResponse showHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errCode, String errDesc) {
            showToast(errDesc);
        }

        @Override
        public void onApiSuccess(JSONObject data) {
            try {
                UserModel loginModel = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
                if (loginModel == null) {
                    loginModel = new UserModel();
                }
                loginModel.set(data);
                loginModel.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Failures are ignored; on success the handler stores config, updates the RTMP address and
     * brings the messaging SDK's login state in line with the app's.
     */
    private final ApiJsonResponse commonHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errCode, String errDesc) {

        }

        @Override
        public void onApiSuccess(JSONObject data) {
            // Common data is stored only when the held value is non-null and empty, so a value
            // already set is never overwritten by later responses.
            if (AppContext.getCommonData() != null && AppContext.getCommonData().length() == 0) {
                AppContext.setCommonData(data);
                // 及时更新
                LangHelper.getInstance().init();
            }
            String teacher_count = data.optString("teacher_count");
            String translate_count = data.optString("translate_count");
            String cricle_count = data.optString("cricle_count");
            String has_new_circle = data.optString("has_new_circle");
            // Overwritten on every response; optString gives an empty string when the key is
            // missing.
            AppConfig.RTMP_URL = data.optString("rtmp_url");
            if (AppContext.isLogin()) {
                // Logged in but not connected and not kicked off: force a fresh SDK login. Logged
                // out in the same state: log the SDK out.
                if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS
                        && !SDKCoreHelper.isKickOff()) {
                    SDKCoreHelper.init(aty, ECInitParams.LoginMode.FORCE_LOGIN);
                }
            } else {
                if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS
                        && !SDKCoreHelper.isKickOff()) {
                    SDKCoreHelper.logout(false);
                }
            }
        }
    };


    /**
     * Fetches the language list and stores it only if the held value is non-null and empty, then
     * reinitialises LangsHelper so lookups see the new data.
     */
    private final ApiJsonResponse languageHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errCode, String errDesc) {
            AppContext.showToast("网络请求失败");
        }

        @Override
        public void onApiSuccess(JSONObject data) {
            TLog.log("语言列表AAA" + data.toString());
            if (AppContext.getLanguageData() != null && AppContext.getLanguageData().length() == 0) {
                AppContext.setLanguageData(data);
                // 及时更新
                LangsHelper.getInstance().init();
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so common config and the SDK login check are refreshed each time
        // the screen returns.
        HttpApi.common.init(imei, commonHandler);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Languages are requested on every start; the profile, push token and coupon steps run
        // only for a logged-in user.
        HttpApi.common.getLanguages(languageHandler);
        if (AppContext.isLogin()) {
            HttpApi.user.show(aty, AppContext.getUid(), showHandler);
            // TextUtils.isEmpty treats null and "" alike, so registration happens until a token
            // has been stored.
            if(TextUtils.isEmpty(AppContext.pushToken)){
                setPushToken();
            }
            // Same red package flow as couponHandler: the dialog appears until a ticket request
            // has succeeded once.
            boolean isone= SPUtil.readBoolean(aty,AppContext.REGINDEX,"reg");
            if(!isone){
                final RedPackageDialog dialog = new RedPackageDialog(aty);
                dialog.setCanRedPackagePopupListener(new RedPackageDialog.CancelPackagePopupWindowListener() {
                    @Override
                    public void onCancelReadPackageClick() {
                        dialog.cancel();
                    }
                });
                HttpApi.coupon.getticket(HomeActivity.this, AppContext.getUid(), new ApiJsonResponse() {
                    @Override
                    public void onStart() {
                        showWaitDialog("请稍后...");
                    }

                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiFailure(int errCode, String errDesc) {
                        showToast(errDesc);
                    }

                    @Override
                    public void onApiSuccess(JSONObject data) {
                        SPUtil.write(aty,AppContext.REGINDEX,"reg",true);
                        dialog.setFee(data.optString("ticket_fee"));
                    }
                });
                dialog.show();
            }

        }
    }


    // 注册push服务
    public void setPushToken() {
        Context context = getApplicationContext();
        // The callbacks only forward a log string to pushHandler, with what 1 for success and 2
        // for failure; only what 1 triggers further work.
        XGPushManager.registerPush(context,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        pushMessage = pushHandler.obtainMessage();
                        pushMessage.obj = "+++ register push sucess. token:" + data;
                        pushMessage.what = 1;
                        pushMessage.sendToTarget();
                        TLog.log("信鸽注册成功");
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        pushMessage = pushHandler.obtainMessage();
                        pushMessage.what = 2;
                        pushMessage.obj = "+++ register push fail. token:" + data
                                + ", errCode:" + errCode + ",msg:"
                                + msg;
                        pushMessage.sendToTarget();
                        TLog.log("信鸽注册失败");
                    }
                });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest intent rather
        // than the one that first created the activity.
        setIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the push SDK as an activity stop.
        XGPushManager.onActivityStoped(this);
    }

    /**
     * Static so it keeps no implicit reference to the activity; messages with what 1 start
     * XGPushService, store the token in AppContext.pushToken and upload it, and any other what
     * value is only logged.
     */
    private static class HandlerExtension extends Handler {
        WeakReference<HomeActivity> mActivity;


        HandlerExtension(HomeActivity activity) {
            mActivity = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeActivity theActivity = mActivity.get();
            if (theActivity == null) {
                theActivity = new HomeActivity();
            }
            if (msg != null) {
                TLog.log(msg.obj.toString());
            }

            // 注册push服务
            if (msg.what == 1) {
                TLog.log("XGPushManager 注册成功");
                Context context = AppContext.getInstance();
                Intent service = new Intent(context, XGPushService.class);
                context.startService(service);

                // The token is read back from XGPushConfig rather than taken from the callback
                // data, which only went into the log string.
                AppContext.pushToken = XGPushConfig.getToken(AppContext.context());
                // pushToken 保存
                HttpApi.user.saveToken(AppContext.getUid(), AppContext.pushToken, new ApiJsonResponse() {
                    @Override
                    public void onApiSuccess(JSONArray data) {
                        TLog.log("注册push token 成功");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Static, so the flag is shared by every instance; it stays true for 2000 ms after the first
     * back press.
     */
    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape the back key only rotates the screen to portrait; in portrait it goes
            // to the two-press exit.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                exit();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Runs 2000 ms after the first back press and clears isExit, so a later press starts the
     * countdown again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };


    /**
     * A first press shows a toast and starts the reset timer; a second press before the reset logs
     * the messaging SDK out, finishes the activity and ends the process.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态消息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            SDKCoreHelper.logout(false);
            finish();
            System.exit(0);
        }
    }


    /**
     * EventBus delivers RtmpEvent on the main thread because of this method name.
     */
    public void onEventMainThread(RtmpEvent event) {
        if (AppContext.isLogin()) {
            if (event.sendId.equals(AppContext.getUid())) {

            } else if (event.type == 1016) {

            }
        }
    }


    // 音频设备切换路由
    AudioManager audioManager;

    /**
     * Inner class so it can reuse the activity's audioManager field. Headset state 1 routes audio
     * to the wired headset with the speaker off; any other state turns the speakerphone on. The
     * custom update action is only logged.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing state extra defaults to 0 and is treated as unplugged, which turns the
                // speakerphone on.
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) HomeActivity.this.getSystemService(AUDIO_SERVICE);
                    }
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    if (audioManager == null) {
                        audioManager = (AudioManager) HomeActivity.this.getSystemService(AUDIO_SERVICE);
                    }
                    audioManager.setSpeakerphoneOn(true);
                }
            } else {
                TLog.log("信鸽消息推送通知");
            }
        }
    }

}
