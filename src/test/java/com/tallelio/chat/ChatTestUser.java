package com.tallelio.chat;

import com.tallelio.AppContext;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.StubServer;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.bean.LoginUser;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The seeded student the chat tests sign in as (stub/users.json: 20001 小明, talking with teacher
 * 10001 Emma Wilson), and the teacher's side of a conversation.
 */
final class ChatTestUser {
    static final String STUDENT = "20001";
    static final String TEACHER = "10001";

    private ChatTestUser() {
    }

    static void login() {
        LoginUser user = new LoginUser();
        user.setUid(STUDENT);
        user.setName("小明");
        user.setAvatar("");
        user.setPassword("");
        AppContext.getInstance().saveUserInfo(user);
    }

    /**
     * Lets the app's requests still under way finish and their answers run, so none lands in the
     * next test.
     */
    static void settle() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        StubServer.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Signs the student in to the IM service as the home screen does. */
    static void connectIm() {
        SDKCoreHelper.init(AppContext.getInstance(), ECInitParams.LoginMode.FORCE_LOGIN);
        StubServer.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
    }

    /**
     * The teacher sends a message as the app does: chat/create on the server, then the IM relay to
     * the student. Gives the server's answer (chat_id, create_at).
     */
    static JSONObject teacherSends(int type, String content) {
        final JSONObject[] answer = new JSONObject[1];
        HttpApi.chat.create(AppContext.getInstance(), TEACHER, STUDENT, type, content, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        StubServer.waitFor(() -> answer[0] != null);
        relay(type, answer[0].optString("chat_id"), answer[0].optLong("create_at"), content);
        return answer[0];
    }

    /** The teacher's IM message to the student. */
    static void relay(int type, String chatId, long time, String content) {
        try {
            JSONObject json = new JSONObject().put("target_id", STUDENT).put("content", content)
                    .put("create_date", time).put("chat_id", chatId).put("send_flag", "0")
                    .put("send_id", TEACHER).put("send_name", "Emma Wilson").put("send_icon", "")
                    .put("send_device", "android").put("type", type);
            ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
            message.setFrom(TEACHER);
            message.setTo(STUDENT);
            message.setMsgTime(time);
            message.setBody(new ECTextMessageBody(json.toString()));
            ECDevice.getECChatManager().sendMessage(message, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        StubServer.waitFor(() -> true);
    }
}
