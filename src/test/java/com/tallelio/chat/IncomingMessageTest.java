/*
 * Checks how messages pushed over the IM connection reach the device database. After each step the
 * test reads back the student's stored MessageModel rows. Every test signs in and connects IM
 * first, and the stored helper queries only rows whose userid is the student.
 */
package com.tallelio.chat;

import com.activeandroid.query.Select;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.MessageModel;
import com.tallelio.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {
    @Rule
    public StubServer server = new StubServer();

    @Before
    public void signIn() {
        Steps.login();
        Steps.connectIm();
    }

    private List<MessageModel> stored() {
        return new Select().from(MessageModel.class).where("userid = ?", ChatTestUser.STUDENT).execute();
    }

    @Test
    public void messageFromTheTeacherIsStoredOnce() {
        JSONObject sent = Steps.teacherSends(ChatTestUser.TEACHER, 1001, AppUtil.buildTalkContent("Welcome to class"));
        // Relays the same chat_id and create_at a second time. The single stored row then shows
        // that a repeated delivery is not stored twice.
        Steps.relay(ChatTestUser.TEACHER, 1001, sent.optString("chat_id"), sent.optLong("create_at"), AppUtil.buildTalkContent("Welcome to class"));

        List<MessageModel> messages = stored();
        assertEquals(1, messages.size());
        MessageModel model = messages.get(0);
        assertEquals(ChatTestUser.TEACHER, model.sender_uid);
        assertEquals("Welcome to class", model.getContentText());
        assertEquals(sent.optString("chat_id"), model.chatId);
        assertEquals(sent.optLong("create_at"), model.created_at);
    }

    @Test
    public void voiceArrivesUnheardAndRecallTurnsTheMessageIntoARecall() throws Exception {
        JSONObject voice = Steps.teacherSends(ChatTestUser.TEACHER, 1003, new JSONObject().put("time", "3").put("url", "").put("name", "a.mp3").toString());
        assertTrue(stored().get(0).sound_unread);

        // A 1029 relay carrying the voice's chat_id changes the existing row in place: the count
        // stays 1, and only its type becomes the recall type.
        Steps.relay(ChatTestUser.TEACHER, 1029, "", 0, new JSONObject().put("chat_id", voice.optString("chat_id")).toString());
        List<MessageModel> messages = stored();
        assertEquals(1, messages.size());
        assertEquals(MessageModel.MSG_TYPE_RECALL, messages.get(0).type);
    }
}
