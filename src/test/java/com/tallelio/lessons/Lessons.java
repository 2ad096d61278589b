package com.tallelio.lessons;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tallelio.AppContext;
import com.tallelio.StubServer;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.bean.LoginUser;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson tests' student (stub/users.json 20001 小明, who has bought a course of teacher 10002
 * and learns with teacher 10001 Emma Wilson) and their screens: started as the system would and
 * taken down after the test, with the app's requests still under way left to finish.
 */
public class Lessons extends ExternalResource {
    static final String STUDENT = "20001";
    static final String TEACHER = "10001";

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() {
        LoginUser user = new LoginUser();
        user.setUid(STUDENT);
        user.setName("小明");
        user.setAvatar("");
        user.setPassword("");
        AppContext.getInstance().saveUserInfo(user);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    public <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller;
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** Starts the screen that from started last, checked against the expected class. */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, started(from, expected));
    }

    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Signs the student in to the IM service as the home screen does. */
    static void connectIm() {
        SDKCoreHelper.init(AppContext.getInstance(), ECInitParams.LoginMode.FORCE_LOGIN);
        StubServer.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
    }

    /**
     * A teacher's message to the student as the teacher's app sends it: chat/create on the server,
     * then the IM relay. Gives the server's answer (chat_id, create_at).
     */
    static JSONObject teacherSends(String teacher, int type, String content) {
        JSONObject answer = serverCreate(teacher, type, content);
        relay(teacher, type, answer.optString("chat_id"), answer.optLong("create_at"), content);
        return answer;
    }

    /** The teacher's chat/create; gives the server's answer (chat_id, create_at). */
    static JSONObject serverCreate(String teacher, int type, String content) {
        final JSONObject[] answer = new JSONObject[1];
        HttpApi.chat.create(AppContext.getInstance(), teacher, STUDENT, type, content, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        StubServer.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The teacher's IM message to the student. */
    static void relay(String teacher, int type, String chatId, long time, String content) {
        try {
            JSONObject json = new JSONObject().put("target_id", STUDENT).put("content", content)
                    .put("create_date", time).put("chat_id", chatId).put("send_flag", "0")
                    .put("send_id", teacher).put("send_name", "Teacher " + teacher).put("send_icon", "")
                    .put("send_device", "android").put("type", type);
            ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
            message.setFrom(teacher);
            message.setTo(STUDENT);
            message.setMsgTime(time);
            message.setBody(new ECTextMessageBody(json.toString()));
            ECDevice.getECChatManager().sendMessage(message, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        StubServer.waitFor(() -> true);
    }

    /** The rows of a list, without its header and footer views. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    protected void after() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        StubServer.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
