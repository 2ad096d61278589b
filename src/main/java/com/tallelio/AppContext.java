/*
 * Application singleton that sets up the shared libraries at startup and serves as the app-wide
 * store. It holds the login and token backed by preferences, static fields for the current call
 * and lesson, and the IM handling that keeps chat messages and lesson state. IM messages arrive as
 * RtmpEvent on the EventBus. onEventMainThread stores chat content and updates an open chat or
 * lesson screen. onEvent moves the lesson control types onto the main looper: an invitation opens
 * an answer screen, a start runs a per-second timer that bills each full minute, and an end opens
 * the evaluation screen. The fields invateModel and lessonModel tell which phase is active.
 */
package com.tallelio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.bean.LoginUser;
import com.tallelio.db.MessageModel;
import com.tallelio.event.CountDownTimerEvent;
import com.tallelio.event.LessonInvateTimerEvent;
import com.tallelio.event.LessonStartTimerEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.activity.AnswerLessonActivity;
import com.tallelio.ui.activity.EvaluateDialogActivity;
import com.tallelio.ui.activity.LessonActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.view.DesktopLayout;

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

    /**
     * Set in onCreate. Every static helper here (context, resources, prefs, showToast) reads it,
     * so they can only be used once the Application has been created.
     */
    private static AppContext instance;
    /**
     * The last toast shown, kept so that a new one cancels it instead of queueing behind it.
     */
    private static Toast toast;
    /**
     * At most one countdown exists, because startCountDownTimer cancels the previous one before
     * making another.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Replaced as a whole by setCommonData. It starts as an empty object, so a read before the
     * server data arrives gets an empty object, not null.
     */
    public static JSONObject commonData = new JSONObject();
    public static JSONObject languageData = new JSONObject();
    public static String pushToken = "";

    /**
     * Non-empty while a real-time call is on. isRealAudio tests only this field, and its result
     * goes with each minute's cost request.
     */
    public static String currentCallId = "";
    /**
     * Set from a start message's lesson_id and cleared when the lesson stops. It is sent with each
     * per-minute cost request and passed to the evaluation screen.
     */
    public static String currentLessonId = "";
    public static String currentClassType = "";
    /**
     * The other party of the running lesson. startLessonTimer clears the cached name and avatar
     * when this changes, so a new teacher does not show the old ones.
     */
    public static String currentTeacherId = "";
    public static String currentTeacherName = "";
    public static String currentTeacherAvatar = "";
    public static boolean REALAUDIO_SCALE;
    /** The chat and lesson screens while open. */
    public static TalkActivity talkAty;
    /**
     * Null while the lesson screen is not open. Both event handlers check for null before they use
     * it or talkAty.
     */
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
        // Request classes post through ApiHttpClient, so its client has to be set before any
        // screen sends a request.
        ApiHttpClient.setHttpClient(new AsyncHttpClient());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The event handlers select and save MessageModel rows, which needs ActiveAndroid to be
        // ready first.
        ActiveAndroid.initialize(this);
        // The paths depend on a Context, so they are built here and not in static initialisers.
        AppConfig.init(this);
        // Registering makes both onEventMainThread and onEvent receive every posted RtmpEvent.
        // Nothing here unregisters, so the application listens for the life of the process.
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

    /**
     * The private preferences file named by PREFS holds the token, the four user fields and the
     * last phone.
     */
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
        // The application context keeps the toast from holding on to a screen that has closed.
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
        // Missing keys read as empty strings, so a signed-out user still gives a LoginUser with
        // empty fields, never null.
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

    /**
     * Only the four user keys and pushToken are cleared. The access token, the last phone and the
     * current lesson or call fields stay as they are.
     */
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
        // Login is judged only by a stored uid, not by the token.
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
        // Cancelling first keeps a single countdown. Without it, an old timer would keep posting
        // its ticks mixed in with the new one's.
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
                // Only finish is set on the last event, so receivers should test finish before
                // they read millisUntilFinished.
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
        // Dropping messages with no sender, or addressed to a uid other than the stored one, also
        // ensures that the sendId.equals calls below never meet a null sender.
        if (!isLogin() || event.type == 1016 || event.type == 9999 || event.type == 1015
                || TextUtils.isEmpty(event.sendId) || !getUid().equals(event.targetId)) {
            return;
        }
        if (event.type == MessageModel.MSG_TYPE_RECALL) {
            // A recall whose content is not JSON leaves chatId empty, and the lookup then matches
            // only a stored row with an empty chat_id.
            String chatId = "";
            try {
                chatId = new JSONObject(event.content).optString("chat_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lookup is scoped by userid as well as chat_id, so a recall only changes this
            // user's copy.
            MessageModel recalled = new Select().from(MessageModel.class)
                    .where("userid = ? and chat_id = ?", getUid(), chatId).executeSingle();
            if (recalled != null) {
                // The row keeps its content and only its type changes, so the open chat redraws
                // the same item in place.
                recalled.type = MessageModel.MSG_TYPE_RECALL;
                recalled.save();
                if (talkAty != null) {
                    talkAty.updateMessage(recalled);
                }
            }
            // A recall is never stored as a message of its own, even when the message it names is
            // not found.
            return;
        }
        // Guards against duplicate delivery: a chat_id already stored for this user means the
        // message was saved before, so it is neither saved nor shown twice. A message without a
        // chat_id cannot be checked and is always saved.
        if (!TextUtils.isEmpty(event.chatId) && new Select().from(MessageModel.class)
                .where("userid = ? and chat_id = ?", getUid(), event.chatId).executeSingle() != null) {
            return;
        }
        MessageModel model = new MessageModel(event.sendId, event.targetId, event.type,
                MessageModel.MSG_STATE_SUCCESS, event.content, event.time);
        model.chatId = event.chatId;
        // Voice messages start unheard, so the list can mark them until they are played.
        model.sound_unread = event.type == MessageModel.MSG_TYPE_SOUND;
        model.save();
        // Shown only when the open chat is with this sender.
        if (talkAty != null && event.sendId.equals(talkAty.getReceiverUid())) {
            talkAty.addMessage(model);
        }
        // The lesson room shows the teacher's texts, pictures and voices as they come.
        if (lessonAty != null && event.sendId.equals(lessonAty.teacherId) && event.type >= 1001 && event.type <= 1003) {
            lessonAty.addMessage(model);
        }
    }

    // Lessons and calls.
    public static boolean isRealAudio() {
        // A call counts as on whenever currentCallId is non-empty, whatever the lesson state.
        return !TextUtils.isEmpty(currentCallId);
    }

    /** The lesson invitation this student sent and waits on (a 1008), or null. */
    private MessageModel invateModel;
    /** The running lesson's start message (a 1009), or null. */
    private MessageModel lessonModel;
    /** SystemClock.elapsedRealtime() at the lesson's beginning. */
    private long lessonBegin;
    /**
     * Full minutes already billed. lessonTick bills again each time the elapsed minutes pass this
     * value. Seeding it with the minutes already gone when a lesson is resumed keeps those minutes
     * from being billed again.
     */
    private int lessonMinutes;
    /**
     * Created lazily on the main looper, so the timers and the rerouted lesson events all run on
     * the UI thread.
     */
    private Handler lessonHandler;
    /**
     * The floating overlay, or null when none is shown.
     */
    private DesktopLayout lessonDesk;

    private Handler lessonHandler() {
        if (lessonHandler == null) {
            lessonHandler = new Handler(Looper.getMainLooper());
        }
        return lessonHandler;
    }

    public boolean isLessonning() {
        // True from startLessonTimer until stopLessonTimer clears lessonModel.
        return lessonModel != null;
    }

    public boolean isLessonning(String uid) {
        // Also requires that uid is the running lesson's teacher.
        return lessonModel != null && currentTeacherId.equals(uid);
    }

    public boolean isInvateLesson() {
        return invateModel != null;
    }

    public boolean isInvateLesson(String uid) {
        // receiver_uid is the uid the invitation was sent to.
        return invateModel != null && invateModel.receiver_uid.equals(uid);
    }

    /**
     * Counts the sent invitation's expire_time down once a second, saving it and posting a
     * LessonInvateTimerEvent each time; at 0 it has expired. An invitation another screen has
     * already expired (expire_time 0 saved) ends at the next tick.
     */
    public void addInvateLessonTimer(MessageModel model) {
        // Replaces any invitation already counting. Removing the pending tick first keeps a single
        // tick chain, so a second call does not double the rate.
        invateModel = model;
        lessonHandler().removeCallbacks(invateTick);
        lessonHandler().postDelayed(invateTick, 1000);
    }

    private final Runnable invateTick = new Runnable() {
        @Override
        public void run() {
            if (invateModel != null) {
                // Reloading the row picks up an expire_time saved elsewhere, so this count does
                // not write a stale value over it. When no stored row is found, the in-memory
                // model is used.
                MessageModel stored = new Select().from(MessageModel.class)
                        .where("Id = ?", invateModel.getId()).executeSingle();
                // Example: expire_time 30 becomes 29 and a tick follows one second later. At 1 it
                // becomes 0, the invitation ends and no further tick is posted.
                int left = expireInvate(stored != null ? stored : invateModel, -1);
                if (left > 0) {
                    lessonHandler().postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Lowers the invitation's expire_time by step (to 0 at least) and saves it; at 0 the invitation
     * is over. Gives the time left.
     */
    private int expireInvate(MessageModel model, int step) {
        int left = 0;
        try {
            JSONObject json = new JSONObject(model.content);
            // Math.max keeps the count from going below zero: a step of -60 on 25 seconds left
            // gives 0, not -35. A missing expire_time reads as 0, so the invitation ends at once.
            left = Math.max(0, json.optInt("expire_time") + step);
            json.put("expire_time", left);
            model.content = json.toString();
            model.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (left == 0) {
            invateModel = null;
            lessonHandler().removeCallbacks(invateTick);
        }
        // The event is posted on every call, including the last one at 0, so listeners see the
        // expiry.
        LessonInvateTimerEvent event = new LessonInvateTimerEvent();
        event.model = model;
        EventBus.getDefault().post(event);
        return left;
    }

    /**
     * The lesson of this start message (1009) runs: its ids become current, the teacher is the other
     * side, and a LessonStartTimerEvent with the running time ("HH:mm:ss" from the message's time)
     * is posted every second. Each full minute is reported to lesson/deduction_cost.
     */
    public void startLessonTimer(MessageModel model) {
        // A lesson that has started replaces any invitation still pending.
        invateModel = null;
        lessonHandler().removeCallbacks(invateTick);
        try {
            JSONObject json = new JSONObject(model.content);
            currentLessonId = json.optString("lesson_id");
            currentClassType = json.optString("class_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The teacher is whichever side is not this user, so this works for a start message sent
        // by either party.
        String teacher = getUid().equals(model.sender_uid) ? model.receiver_uid : model.sender_uid;
        if (!teacher.equals(currentTeacherId)) {
            currentTeacherId = teacher;
            currentTeacherName = "";
            currentTeacherAvatar = "";
        }
        lessonModel = model;
        // Elapsed time is measured from the message's server time, or from its local time when the
        // server time is unset, so a resumed lesson shows its real running time. Example: a start
        // 95000 ms ago puts lessonBegin 95 s back, the clock shows 00:01:35 and lessonMinutes
        // starts at 1.
        long begun = System.currentTimeMillis() - (model.created_at > 0 ? model.created_at : model.local_create_at);
        // elapsedRealtime keeps the running count from moving when the wall clock changes. A start
        // time in the future is clamped to 0.
        lessonBegin = SystemClock.elapsedRealtime() - Math.max(0, begun);
        lessonMinutes = (int) (Math.max(0, begun) / 60000);
        lessonHandler().removeCallbacks(lessonTick);
        // The first tick runs at once, after any older chain has been removed. It then reposts
        // itself every second.
        lessonTick.run();
    }

    private final Runnable lessonTick = new Runnable() {
        @Override
        public void run() {
            if (lessonModel == null) {
                return;
            }
            // Example: 3725 seconds gives 01:02:05.
            long seconds = (SystemClock.elapsedRealtime() - lessonBegin) / 1000;
            LessonStartTimerEvent event = new LessonStartTimerEvent();
            event.model = lessonModel;
            // Locale.US keeps the digits ASCII whatever the device language is.
            event.time = String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            if (lessonDesk != null) {
                lessonDesk.updateTime(event.time);
            }
            EventBus.getDefault().post(event);
            // Each tick bills at most one minute, so after a long stall the missed minutes are
            // caught up one per second.
            if (seconds / 60 > lessonMinutes) {
                lessonMinutes++;
                HttpApi.lesson.cost(instance, currentLessonId, currentTeacherId, getUid(), isRealAudio(), costHandler);
            }
            // The tick keeps reposting itself until stopLessonTimer removes it or lessonModel
            // becomes null.
            lessonHandler().postDelayed(this, 1000);
        }
    };

    /**
     * Any failure is shown to the user. Code 10030 also ends the lesson here, as an end message
     * would.
     */
    private final ApiJsonResponse costHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            if (code == 10030) {
                stopLessonTimer(null);
            }
        }
    };

    /**
     * The running lesson is over (the end message when there is one): the timer and the desk go,
     * and the student is asked to evaluate the teacher. Nothing happens when no lesson runs.
     */
    public void stopLessonTimer(MessageModel model) {
        if (lessonModel == null) {
            return;
        }
        // Removing the tick first stops any further cost requests.
        lessonHandler().removeCallbacks(lessonTick);
        hideLessonDesk();
        Intent intent = new Intent(this, EvaluateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("lesson_id", currentLessonId);
        intent.putExtra("teacher_uid", currentTeacherId);
        intent.putExtra("class_type", currentClassType);
        intent.putExtra("type", "lesson");
        try {
            JSONObject json = new JSONObject(lessonModel.content);
            intent.putExtra("course_name", json.optString("course_name"));
            intent.putExtra("purchase_no", json.optString("purchase_no"));
            if (model != null) {
                // The chat_id inside the end message's content is used first, and the message's
                // own chatId is the fallback.
                intent.putExtra("chat_id", new JSONObject(model.content).optString("chat_id", model.chatId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the evaluation screen opens, so isLessonning is false from here on.
        // currentTeacherId, name and avatar are kept.
        lessonModel = null;
        currentLessonId = "";
        currentClassType = "";
        startActivity(intent);
    }

    /**
     * While a lesson runs outside its screen, a small floating desk shows its time; a tap on it
     * takes the student back to the lesson.
     */
    public void showLessonDesk(final String teacherId, final String name, final String avatar, final String type) {
        // Only the running lesson's teacher gets a desk; any other id does nothing.
        if (!isLessonning(teacherId)) {
            return;
        }
        currentTeacherName = name == null ? "" : name;
        currentTeacherAvatar = avatar == null ? "" : avatar;
        // Any existing desk is removed first, so at most one overlay is shown.
        hideLessonDesk();
        lessonDesk = new DesktopLayout(this);
        lessonDesk.teacherId = teacherId;
        lessonDesk.teacherName = currentTeacherName;
        lessonDesk.teacherAvatar = currentTeacherAvatar;
        lessonDesk.teacherType = type;
        lessonDesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The desk is taken down before the lesson screen comes back.
                hideLessonDesk();
                Intent intent = new Intent(instance, LessonActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("uid", teacherId);
                intent.putExtra("name", currentTeacherName);
                intent.putExtra("avatar", currentTeacherAvatar);
                intent.putExtra("userType", type);
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // Anchored at the top right, 300 px down from the top.
        params.y = 300;
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(lessonDesk, params);
        } catch (Exception e) {
            e.printStackTrace();
            // If the overlay cannot be added, the field goes back to null, so lessonTick does not
            // update a detached view and hideLessonDesk does nothing.
            lessonDesk = null;
        }
    }

    private void hideLessonDesk() {
        if (lessonDesk != null) {
            // removeView can throw for a view that is not attached. The field is cleared either
            // way.
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(lessonDesk);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lessonDesk = null;
        }
    }

    /**
     * Lesson control over IM, handled once the message has been stored: a teacher's invitation
     * (1008) rings, a start (1009) runs the lesson, an end (1010) stops it, and a refusal (1015)
     * ends this student's invitation.
     */
    public void onEvent(final RtmpEvent event) {
        // Only the registered instance handles these, and only for the signed-in receiver, a
        // non-empty sender and the four control types. EventBus calls onEvent on the posting
        // thread, so the work is posted to the main looper.
        if (this == instance && isLogin() && getUid().equals(event.targetId) && !TextUtils.isEmpty(event.sendId)
                && (event.type == 1008 || event.type == 1009 || event.type == 1010 || event.type == 1015)) {
            lessonHandler().post(new Runnable() {
                @Override
                public void run() {
                    onLessonMessage(event);
                }
            });
        }
    }

    private void onLessonMessage(RtmpEvent event) {
        // Uses the stored row when there is one. Otherwise it builds a fresh unsaved model whose
        // getId is null, which is always the case for a 1015 because onEventMainThread skips that
        // type.
        MessageModel model = TextUtils.isEmpty(event.chatId) ? null : new Select().from(MessageModel.class)
                .where("userid = ? and chat_id = ?", getUid(), event.chatId).executeSingle();
        if (model == null) {
            model = new MessageModel(event.sendId, event.targetId, event.type, MessageModel.MSG_STATE_SUCCESS,
                    event.content, event.time);
            model.chatId = event.chatId;
        }
        // An invitation rings only when no lesson runs and the message was saved, because the
        // answer screen finds it by modelId.
        if (event.type == 1008 && !isLessonning() && model.getId() != null) {
            Intent intent = new Intent(this, AnswerLessonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", event.sendId);
            intent.putExtra("name", event.sendName);
            intent.putExtra("avatar", event.sendIcon);
            intent.putExtra("userType", "1");
            intent.putExtra("modelId", model.getId());
            startActivity(intent);
        } else if (event.type == 1009) {
            startLessonTimer(model);
            // Set after startLessonTimer, which clears the name and avatar when the teacher
            // changes.
            currentTeacherName = event.sendName;
            currentTeacherAvatar = event.sendIcon;
        } else if (event.type == 1010 && isLessonning(event.sendId)) {
            stopLessonTimer(model);
        } else if (event.type == 1015 && invateModel != null && event.sendId.equals(invateModel.receiver_uid)) {
            // Takes 60 seconds off the count. An invitation with a minute or less left ends at
            // once; with 90 seconds left it keeps counting from 30.
            expireInvate(invateModel, -60);
        }
    }
}
