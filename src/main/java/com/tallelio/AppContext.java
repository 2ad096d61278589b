package com.tallelio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.bean.LoginUser;
import com.tallelio.db.MessageModel;
import com.tallelio.event.CountDownTimerEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.activity.LessonActivity;
import com.tallelio.ui.activity.TalkActivity;

import org.json.JSONObject;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The application: sets up the HTTP client, the image loader, the database and the save folders,
 * and keeps the login, the preferences and the state that screens share.
 */
public class AppContext extends Application {
    /**
     * Preferences file of the registration red-packet flag "reg".
     */
    public static final String REGINDEX = "reg_index";
    private static final String PREFS = "tallelio";

    private static AppContext instance;
    private static Toast toast;
    private static CountDownTimer countDownTimer;

    public static JSONObject commonData = new JSONObject();
    public static JSONObject languageData = new JSONObject();
    public static String pushToken = "";

    public static String currentCallId = "";
    public static String currentLessonId = "";
    public static String currentClassType = "";
    public static String currentTeacherId = "";
    public static String currentTeacherName = "";
    public static String currentTeacherAvatar = "";
    public static boolean REALAUDIO_SCALE;
    /** The chat and lesson screens while open. */
    public static TalkActivity talkAty;
    public static LessonActivity lessonAty;

    public static String ticketNo = "";
    public static String ticketFee = "";

    public static String PAGERINDEX = "";
    public static String UPDATEBUTTON = "";
    public static String TEACHING_RANGE_ID = "";
    public static String TEACHING_RANGE_IDS = "";
    public static String LIVE = "";
    public static String LIVES = "";
    public static String THEME_ID = "";
    public static String THEME_NAME = "";
    public static String CIRCLE_AUDIO_BOTTOM_STATE = "";
    public static String CIRCLE_AUDIO_URL = "";
    public static String CIRCLE_AUDIO_MODIFY_URL = "";
    public static ArrayList<String> mSelectPathhttp = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiHttpClient.setHttpClient(new AsyncHttpClient());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ActiveAndroid.initialize(this);
        AppConfig.init(this);
        EventBus.getDefault().register(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context context() {
        return instance;
    }

    public static Resources resources() {
        return instance.getResources();
    }

    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static Toast showToast(String message) {
        return showToast(instance, message);
    }

    public static Toast showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    // The API access token (CommonRequest.token).
    public static String getToken() {
        return get("access_token", "");
    }

    public static void setToken(String token) {
        set("access_token", token);
    }

    // The signed-in user.
    public LoginUser getLoginUser() {
        LoginUser user = new LoginUser();
        user.setUid(get("user.uid", ""));
        user.setName(get("user.name", ""));
        user.setAvatar(get("user.avatar", ""));
        user.setPassword(get("user.password", ""));
        return user;
    }

    public void saveUserInfo(LoginUser user) {
        prefs().edit()
                .putString("user.uid", user.getUid())
                .putString("user.name", user.getName())
                .putString("user.avatar", user.getAvatar())
                .putString("user.password", user.getPassword())
                .apply();
    }

    public void logout() {
        prefs().edit().remove("user.uid").remove("user.name").remove("user.avatar")
                .remove("user.password").apply();
        pushToken = "";
    }

    public void setLastPhone(String phone) {
        set("last_phone", phone);
    }

    public static String getLastPhone() {
        return get("last_phone", "");
    }

    public static String getUid() {
        return get("user.uid", "");
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUid());
    }

    public static String getName() {
        return get("user.name", "");
    }

    public static String getAvatar() {
        return get("user.avatar", "");
    }

    public static JSONObject getCommonData() {
        return commonData;
    }

    public static void setCommonData(JSONObject data) {
        commonData = data;
    }

    public static JSONObject getLanguageData() {
        return languageData;
    }

    public static void setLanguageData(JSONObject data) {
        languageData = data;
    }

    /**
     * Posts a CountDownTimerEvent on every tick and one with finish set at the end.
     */
    public static void startCountDownTimer(int millis, int interval) {
        stopCountDownTimer();
        countDownTimer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimerEvent event = new CountDownTimerEvent();
                event.millisUntilFinished = millisUntilFinished;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFinish() {
                CountDownTimerEvent event = new CountDownTimerEvent();
                event.finish = true;
                EventBus.getDefault().post(event);
            }
        }.start();
    }

    public static void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * A message that came over IM (IMChattingHelper posts it) for the signed-in user is stored; a
     * recall (1029) turns the stored message it names into a recalled one. Room traffic, the
     * kick-off notice and lesson call control (1015) are not chat messages.
     */
    public void onEventMainThread(RtmpEvent event) {
        if (!isLogin() || event.type == 1016 || event.type == 9999 || event.type == 1015
                || TextUtils.isEmpty(event.sendId) || !getUid().equals(event.targetId)) {
            return;
        }
        if (event.type == MessageModel.MSG_TYPE_RECALL) {
            String chatId = "";
            try {
                chatId = new JSONObject(event.content).optString("chat_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageModel recalled = new Select().from(MessageModel.class)
                    .where("userid = ? and chat_id = ?", getUid(), chatId).executeSingle();
            if (recalled != null) {
                recalled.type = MessageModel.MSG_TYPE_RECALL;
                recalled.save();
                if (talkAty != null) {
                    talkAty.updateMessage(recalled);
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(event.chatId) && new Select().from(MessageModel.class)
                .where("userid = ? and chat_id = ?", getUid(), event.chatId).executeSingle() != null) {
            return;
        }
        MessageModel model = new MessageModel(event.sendId, event.targetId, event.type,
                MessageModel.MSG_STATE_SUCCESS, event.content, event.time);
        model.chatId = event.chatId;
        model.sound_unread = event.type == MessageModel.MSG_TYPE_SOUND;
        model.save();
        if (talkAty != null && event.sendId.equals(talkAty.getReceiverUid())) {
            talkAty.addMessage(model);
        }
    }

    // Lessons and calls.
    public static boolean isRealAudio() {
        return !TextUtils.isEmpty(currentCallId);
    }

    public boolean isLessonning() {
        return false;
    }

    public boolean isLessonning(String uid) {
        return false;
    }

    public boolean isInvateLesson() {
        return false;
    }

    public boolean isInvateLesson(String uid) {
        return false;
    }

    public void addInvateLessonTimer(MessageModel model) {
    }

    public void startLessonTimer(MessageModel model) {
    }

    public void stopLessonTimer(MessageModel model) {
    }

    public void showLessonDesk(String teacherId, String name, String avatar, String type) {
    }
}
