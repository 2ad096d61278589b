/*
 * Tests how a lesson starts and runs. The student either invites a teacher from the chat and waits
 * on CallLessonActivity, or answers a teacher's invitation on AnswerLessonActivity; in both cases
 * the lesson begins when the server's start message arrives. Invitations are stored as type 1008
 * MessageModel rows whose content JSON holds expire_time, which counts down and drops to 0 on
 * cancel, decline, answer or timeout. Further tests cover the per-minute charge from the wallet
 * and a lesson already running when IM connects, which comes back as a floating desk view.
 * HttpApiCalls.begin plays the teacher's side and is also used by LessonRoomTest.
 */
package com.tallelio.lessons;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.AnswerLessonActivity;
import com.tallelio.ui.activity.CallLessonActivity;
import com.tallelio.ui.activity.LessonActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.view.DesktopLayout;
import com.tallelio.ui.widget.WhatLessonDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student invites a teacher from the chat and waits, or answers a teacher's
 * invitation; then the invitation's expiry and the lesson timer. The student has bought teacher
 * 10002's course P900001 (stub/purchases.json) and has 128.50 in the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonStartTest {
    /**
     * The teacher whose course the student bought; Lessons.TEACHER stands for lessons paid from
     * the balance.
     */
    private static final String COURSE_TEACHER = "10002";

    private final StubServer server = new StubServer();
    private final Lessons lessons = new Lessons();

    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(lessons);

    @After
    public void endLesson() {
        // Stops any timer a test left running, because AppContext is a singleton shared across
        // tests.
        AppContext.getInstance().stopLessonTimer(null);
    }

    private TalkActivity chatWith(String teacher) {
        // The chat screen needs uid, name, avatar and userType extras; the name is just "Teacher "
        // plus the id.
        Intent intent = new Intent().putExtra("uid", teacher).putExtra("name", "Teacher " + teacher)
                .putExtra("avatar", "").putExtra("userType", "1");
        return lessons.start(TalkActivity.class, intent);
    }

    /** Taps the chat's lesson button and picks the course at index from the bought ones. */
    private ActivityController<CallLessonActivity> invite(TalkActivity talk, int index) {
        talk.findViewById(R.id.title_bar_right_imageview).performClick();
        Dialog what = ShadowDialog.getLatestDialog();
        assertTrue(what instanceof WhatLessonDialog);
        // Closing the lesson-type dialog leads to a list dialog that appears only after the bought
        // courses load, hence the wait.
        what.findViewById(R.id.btn_close).performClick();
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView courses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("少儿英语启蒙", courses.getAdapter().getItem(0));
        // The bought course comes first and the balance option second, so index 0 picks course
        // P900001 and index 1 pays from the balance.
        assertEquals("余额支付（￥120/小时）", courses.getAdapter().getItem(1));
        shadowOf(courses).performItemClick(index);
        StubServer.waitFor(() -> shadowOf(talk).peekNextStartedActivity() != null);
        // Returns a controller rather than the activity, so callers can drive the waiting screen's
        // lifecycle.
        return lessons.controller(CallLessonActivity.class, Steps.started(talk, CallLessonActivity.class));
    }

    private MessageModel sentInvite() {
        // The newest type 1008 row by descending Id is the most recent invitation stored on the
        // device.
        List<MessageModel> rows = new Select().from(MessageModel.class).where("type = ?", 1008).orderBy("Id desc").execute();
        return rows.get(0);
    }

    /**
     * Reads the row again from the database by Id, so the value reflects what the timers and
     * handlers saved, not a stale object. optInt gives 0 both when the invitation has expired and
     * when the key is missing.
     */
    private static int expireTime(MessageModel model) throws Exception {
        MessageModel stored = new Select().from(MessageModel.class).where("Id = ?", model.getId()).executeSingle();
        return new JSONObject(stored.content).optInt("expire_time");
    }

    @Test
    public void invitingFromTheChatWaitsUntilTheTeachersStartOpensTheLesson() throws Exception {
        Steps.connectIm();
        TalkActivity talk = chatWith(COURSE_TEACHER);
        CallLessonActivity call = invite(talk, 0).get();
        assertEquals("少儿英语启蒙", ((TextView) call.findViewById(R.id.txt_course_name)).getText().toString());
        // While the invitation is pending, the teacher counts as invited but no lesson is running,
        // and the chat hides its lesson button.
        assertTrue(AppContext.getInstance().isInvateLesson(COURSE_TEACHER));
        assertFalse(AppContext.getInstance().isLessonning());
        assertEquals(View.GONE, talk.findViewById(R.id.title_bar_right_imageview).getVisibility());

        // The teacher accepts: the server starts the lesson and its start reaches the student over IM.
        String invite = sentInvite().chatId;
        // Begins the lesson with the invitation's chat id and the bought course, as the teacher's
        // accept would.
        HttpApiCalls.begin(COURSE_TEACHER, invite, "P900001");
        // The first stored type 1009 message is the lesson start the server sent; its content
        // names the purchase and the lesson id.
        JSONObject start = server.api.store.where("messages", "type", "1009").get(0);
        Intent room = Steps.started(call, LessonActivity.class);
        assertEquals(COURSE_TEACHER, room.getStringExtra("uid"));
        assertTrue(call.isFinishing());
        // The start message ends the invitation state, starts the lesson state and replaces the
        // waiting screen with the lesson room.
        assertTrue(AppContext.getInstance().isLessonning(COURSE_TEACHER));
        assertFalse(AppContext.getInstance().isInvateLesson());
        assertEquals("P900001", new JSONObject(start.optString("content")).optString("purchase_no"));
        assertEquals(AppContext.currentLessonId, new JSONObject(start.optString("content")).optString("lesson_id"));
    }

    @Test
    public void anInvitationEndsWhenCancelledOrAfterSixtySeconds() throws Exception {
        Steps.connectIm();
        TalkActivity talk = chatWith(COURSE_TEACHER);
        ActivityController<CallLessonActivity> waiting = invite(talk, 0);
        CallLessonActivity call = waiting.get();
        call.findViewById(R.id.btn_cancel).performClick();
        assertTrue(call.isFinishing());
        // The controller is destroyed after the cancel so the screen's teardown also runs before
        // the checks.
        waiting.pause().stop().destroy();
        assertEquals(0, expireTime(sentInvite()));
        // One second on the main looper lets the cancelled invitation be cleared from AppContext.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(AppContext.getInstance().isInvateLesson());

        // An invitation nobody answers counts down and expires after 60 seconds.
        MessageModel unanswered = new MessageModel(Lessons.STUDENT, COURSE_TEACHER, 1008, 1,
                new JSONObject().put("course_name", "少儿英语启蒙").put("expire_time", 60).toString(), System.currentTimeMillis());
        // Saved first, so the row has an Id that expireTime can read back.
        unanswered.save();
        AppContext.getInstance().addInvateLessonTimer(unanswered);
        // After 59 seconds expire_time is still above 0; two more seconds (61 in all) pass the
        // 60-second limit, so it reads 0 and the invitation is gone.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(expireTime(unanswered) > 0);
        assertTrue(AppContext.getInstance().isInvateLesson(COURSE_TEACHER));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, expireTime(unanswered));
        assertFalse(AppContext.getInstance().isInvateLesson());
    }

    /** The teacher's app invites the student: chat/create, then the IM relay with the chat_id put in. */
    private JSONObject teacherInvites() throws Exception {
        JSONObject content = new JSONObject().put("btn_label", "同意").put("content", "James发起上课申请")
                .put("course_name", "少儿英语启蒙").put("purchase_no", "P900001").put("expire_time", 60);
        // chatCreate returns the server's chat_id and create_at for the new invitation.
        JSONObject invite = Steps.chatCreate(COURSE_TEACHER, 1008, content.toString());
        // The relayed content must carry the server's chat_id and send_role "1", so both are added
        // after creation and before relaying.
        content.put("chat_id", invite.optString("chat_id")).put("send_role", "1");
        Steps.relay(COURSE_TEACHER, 1008, invite.optString("chat_id"), invite.optLong("create_at"), content.toString());
        return invite;
    }

    @Test
    public void aTeachersInvitationRingsAndAnsweringBeginsTheLesson() throws Exception {
        Steps.connectIm();
        JSONObject invite = teacherInvites();
        // Receiving the relayed invitation starts the ringing screen from the application, outside
        // any activity.
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnswerLessonActivity.class.getName(), ring.getComponent().getClassName());
        ActivityController<AnswerLessonActivity> ringing = lessons.controller(AnswerLessonActivity.class, ring);
        AnswerLessonActivity answer = ringing.get();
        assertEquals("少儿英语启蒙", ((TextView) answer.findViewById(R.id.txt_course_name)).getText().toString());

        answer.findViewById(R.id.btn_answer).performClick();
        StubServer.waitFor(answer::isFinishing);
        // Destroying the controller after answering runs the screen's teardown before the lesson
        // checks.
        ringing.pause().stop().destroy();
        Steps.started(answer, LessonActivity.class);
        // A state "1" lesson on the server confirms that answering made the server begin it.
        JSONObject lesson = server.api.store.where("lessons", "state", "1").get(0);
        assertEquals(COURSE_TEACHER, lesson.optString("teacher_uid"));
        // The server's start reaches the app over IM: the timer runs and each minute is reported.
        StubServer.waitFor(() -> AppContext.getInstance().isLessonning(COURSE_TEACHER));
        assertEquals(lesson.optString("lesson_id"), AppContext.currentLessonId);
        // Sixty-one seconds pass one full minute, so the timer reports once and the server's
        // minute count becomes 1.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        StubServer.waitFor(() -> lesson.optInt("minutes") == 1);
        JSONObject asked = server.api.store.find("messages", "chat_id", invite.optString("chat_id"));
        // Answering sets the invitation's expire_time to 0 in the server's copy as well.
        assertEquals(0, new JSONObject(asked.optString("content")).optInt("expire_time"));
    }

    @Test
    public void decliningATeachersInvitationTellsTheTeacher() throws Exception {
        Steps.connectIm();
        teacherInvites();
        AnswerLessonActivity answer = lessons.start(AnswerLessonActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        answer.findViewById(R.id.btn_cancel).performClick();
        assertTrue(answer.isFinishing());
        // Here the newest 1008 row is the teacher's invitation as received, and declining sets its
        // expire_time to 0.
        assertEquals(0, expireTime(sentInvite()));
        // Declining must not begin a lesson, so the server has no lesson in state "1".
        assertTrue(server.api.store.where("lessons", "state", "1").isEmpty());
    }

    @Test
    public void theLessonTimerCountsAndPaysEachMinuteFromTheBalance() throws Exception {
        Steps.connectIm();
        HttpApiCalls.begin(Lessons.TEACHER, "", "0");
        assertTrue(AppContext.getInstance().isLessonning(Lessons.TEACHER));
        String before = server.api.store.find("wallet_balances", "uid", Lessons.STUDENT).optString("balance");
        // Sixty-one seconds make one billed minute.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        StubServer.waitFor(() -> server.api.store.where("lessons", "state", "1").get(0).optInt("minutes") == 1);
        // 80 an hour: 1.33 a minute.
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("1.33")).toPlainString(),
                server.api.store.find("wallet_balances", "uid", Lessons.STUDENT).optString("balance"));
    }

    @Test
    public void aLessonRunningWhenTheAppConnectsCarriesOnWithItsFloatingDesk() throws Exception {
        // The lesson begins while IM is not connected yet.
        HttpApiCalls.begin(Lessons.TEACHER, "", "0");
        JSONObject start = server.api.store.where("messages", "type", "1009").get(0);
        // The start message is saved locally as received, with the server's chat_id, so the app
        // must find the running lesson from it when IM connects.
        MessageModel received = new MessageModel(Lessons.TEACHER, Lessons.STUDENT, 1009, 1, start.optString("content"),
                start.optLong("created_at"));
        received.chatId = start.optString("chat_id");
        received.save();

        Steps.connectIm();
        StubServer.waitFor(() -> AppContext.getInstance().isLessonning(Lessons.TEACHER));
        DesktopLayout desk = null;
        // Keeps the last DesktopLayout added through the window manager, which is the floating
        // desk view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            desk = view instanceof DesktopLayout ? (DesktopLayout) view : desk;
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second the desk timer shows under ten seconds, so it is counting from this
        // lesson's start.
        assertTrue(((TextView) desk.findViewById(R.id.txt_lesson_time)).getText().toString().startsWith("00:00:0"));
        // Tapping the desk reopens the lesson room for the same teacher.
        desk.performClick();
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(Lessons.TEACHER, room.getStringExtra("uid"));
    }

    /** The teacher's app asks the server to begin a lesson, as it does on accepting. */
    static class HttpApiCalls {
        /**
         * Calls the lesson-begin API for the given teacher and Lessons.STUDENT and blocks until
         * onFinish runs. The one-element array lets the callback set a flag that the lambda can
         * read, because a local boolean could not be reassigned from the inner class. The wait
         * depends only on onFinish, not on whether the call succeeded.
         */
        static void begin(String teacher, String chatId, String purchaseNo) {
            final boolean[] done = new boolean[1];
            com.tallelio.api.HttpApi.lesson.begin(AppContext.getInstance(), teacher, Lessons.STUDENT, chatId, purchaseNo,
                    new com.tallelio.api.response.ApiJsonResponse() {
                        @Override
                        public void onFinish() {
                            done[0] = true;
                        }
                    });
            StubServer.waitFor(() -> done[0]);
        }
    }
}
