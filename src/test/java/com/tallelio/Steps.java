/*
 * Shared steps for Robolectric tests that drive whole screens against the stub server. Sign-in
 * writes a LoginUser straight into AppContext. click and the waits hand over to StubServer, which
 * pumps the main looper until the HTTP pool and the looper are quiet. The IM helpers build
 * messages in the app's JSON body format and push them through the IM SDK once connectIm has
 * connected. teacherSends chains the server call and the IM relay, so the message exists on both
 * sides.
 */
package com.tallelio;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.bean.LoginUser;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the areas' tests do alike: sign in, follow the screen started last, tap and let the answers
 * come, talk into the chat keyboard, and play the other side of the IM service.
 */
public final class Steps {
    /** The seeds' student (stub/users.json), who the tests mostly sign in as. */
    public static final String STUDENT = "20001";

    private Steps() {
    }

    /** Signs a user in as the login screen leaves it (the login settings). */
    public static void login(String uid, String name) {
        // Only uid and name get real values; avatar and password are saved as empty strings.
        LoginUser user = new LoginUser();
        user.setUid(uid);
        user.setName(name);
        user.setAvatar("");
        user.setPassword("");
        AppContext.getInstance().saveUserInfo(user);
    }

    /** Signs the seeds' student 小明 in. */
    public static void login() {
        login(STUDENT, "小明");
    }

    /** The screen the activity started last, checked against the expected class. */
    public static Intent started(Activity from, Class<?> expected) {
        // The shadow hands each started intent out once, so repeated calls see different intents
        // and then null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // With nothing started, the expected name is compared with null, so the test fails on the
        // assertion rather than with a NullPointerException.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** A tap, then what it asked of the server answered and handled (ButterKnife takes taps again then). */
    public static void click(View view) {
        view.performClick();
        // settle waits for the HTTP pool and the main looper to be quiet, so the requests this tap
        // made are answered and their callbacks have run.
        StubServer.settle();
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** Records about a second with the chat keyboard's hold-to-talk button (chat and lesson screens). */
    public static void holdToTalk(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_mic).performClick();
        // Lets the main looper run what the mic tap posted before the record button is touched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View record = screen.findViewById(R.id.toolbox_btn_record);
        // Between the down and the up, time passes both ways, with a real 1.2 s sleep and a 1200
        // ms advance of the main looper. Code timing by either clock sees the hold last that long.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // The up at the same point releases the button and ends the recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Signs the signed-in user in to the IM service as the home screen does. */
    public static void connectIm() {
        SDKCoreHelper.init(AppContext.getInstance(), ECInitParams.LoginMode.FORCE_LOGIN);
        // Spins the main looper until the SDK reports CONNECT_SUCCESS, or fails after 10 s.
        StubServer.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
    }

    /**
     * A teacher's message to the student as the teacher's app sends it: chat/create on the server,
     * then the IM relay. Gives the server's answer (chat_id, create_at).
     */
    public static JSONObject teacherSends(String teacher, int type, String content) {
        JSONObject answer = chatCreate(teacher, type, content);
        // The chat id and time come from the server's answer, so the IM message names the same
        // chat the server stored.
        relay(teacher, type, answer.optString("chat_id"), answer.optLong("create_at"), content);
        return answer;
    }

    /** The teacher's chat/create; gives the server's answer (chat_id, create_at). */
    public static JSONObject chatCreate(String teacher, int type, String content) {
        // A one-element array lets the anonymous callback hand the answer back to this method.
        final JSONObject[] answer = new JSONObject[1];
        HttpApi.chat.create(AppContext.getInstance(), teacher, STUDENT, type, content, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        // Only a success sets the answer, so an error reply leaves it null and waitFor times out
        // after 10 s.
        StubServer.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The teacher's IM message to the student. */
    public static void relay(String teacher, int type, String chatId, long time, String content) {
        imSends(teacher, "Teacher " + teacher, STUDENT, type, chatId, time, content);
    }

    /** An IM message from another user to a user or a room, as the app builds it; then handled. */
    public static void imSends(String from, String name, String to, int type, String chatId, long time, String content) {
        try {
            // The whole payload travels as the JSON text of the message body, with the target, the
            // sender and the chat id repeated inside it.
            JSONObject json = new JSONObject().put("target_id", to).put("content", content)
                    .put("create_date", time).put("chat_id", chatId).put("send_flag", "0")
                    .put("send_id", from).put("send_name", name).put("send_icon", "")
                    .put("send_device", "android").put("type", type);
            ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
            message.setFrom(from);
            message.setTo(to);
            message.setMsgTime(time);
            message.setBody(new ECTextMessageBody(json.toString()));
            // No callback is given, so the send result is not awaited.
            ECDevice.getECChatManager().sendMessage(message, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The condition holds at once, so waitFor only idles the main looper once, handling what
        // the send posted.
        StubServer.waitFor(() -> true);
    }
}
