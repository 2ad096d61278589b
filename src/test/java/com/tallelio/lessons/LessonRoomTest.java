/*
 * Runs a lesson room with the first teacher against the stub server: sending text, a photo and a
 * voice message and receiving the teacher's text; voice calls placed and answered through the SDK
 * helper together with their control popup and floating view; courseware beside the chat; and
 * ending the lesson from either side. Before each test, IM is connected and the lesson is begun on
 * the server, then LessonActivity opens. After each test, the static current call id is cleared
 * and the lesson timer is stopped, because AppContext state would otherwise carry into the next
 * test.
 */
package com.tallelio.lessons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.EvaluateDialogActivity;
import com.tallelio.ui.activity.LessonActivity;
import com.tallelio.ui.activity.SelectMaterialActivity;
import com.tallelio.ui.activity.UiDemoActivity;
import com.tallelio.ui.adapter.LessonAdapter;
import com.tallelio.ui.widget.EnterVoiceView;
import com.tallelio.util.AppUtil;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.VoIPAnswerActivity;
import com.yuntongxun.VoIPCallActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A running lesson with teacher 10001 (paid from the balance): messages both ways,
 * the voice call and its controls, courseware, and ending the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonRoomTest {
    private final StubServer server = new StubServer();
    private final Lessons lessons = new Lessons();

    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(lessons);

    /**
     * Both fields are set fresh in startLesson for each test.
     */
    private LessonActivity room;
    private ListView list;

    @Before
    public void startLesson() {
        // IM is connected first, because the server's lesson start is delivered to the app over
        // IM.
        Steps.connectIm();
        // An empty chat id and purchase number "0" begin a lesson paid from the balance rather
        // than from a bought course.
        LessonStartTest.HttpApiCalls.begin(Lessons.TEACHER, "", "0");
        room = lessons.start(LessonActivity.class, new Intent().putExtra("uid", Lessons.TEACHER)
                .putExtra("name", "Emma Wilson").putExtra("avatar", "").putExtra("userType", "1"));
        list = (ListView) room.findViewById(R.id.listview);
    }

    @After
    public void endLesson() {
        // currentCallId is a static field, so it is reset here so that a call from one test cannot
        // be seen by the next.
        AppContext.currentCallId = "";
        AppContext.getInstance().stopLessonTimer(null);
    }

    private LessonAdapter adapter() {
        return (LessonAdapter) list.getAdapter();
    }

    /**
     * Returns the entry at the adapter's last position, which the tests read as the message just
     * sent or received.
     */
    private MessageModel last() {
        return (MessageModel) adapter().getDataSource().get(adapter().getCount() - 1);
    }

    /**
     * Writes a real 40×30 ARGB PNG at quality 100, creating missing parent directories first. It
     * returns the same file so callers can use it inline.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void textPictureAndVoiceGoToTheTeacherAndTheTeachersTextShows() throws Exception {
        assertEquals("Emma Wilson", ((TextView) room.findViewById(R.id.bar_txt_name)).getText().toString());
        // Advancing the main looper by one second lets the lesson timer tick, so the shown time
        // starts with "00:00:0" (under ten seconds).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((TextView) room.findViewById(R.id.bar_txt_time)).getText().toString().startsWith("上课时间：00:00:0"));

        ((EditText) room.findViewById(R.id.toolbox_et_message)).setText("Good evening");
        // The Enter key sends the typed text without a tap on a send button.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        MessageModel text = last();
        StubServer.waitFor(() -> text.state == MessageModel.MSG_STATE_SUCCESS);
        // The server stored the message under the same chat_id, addressed to the teacher.
        assertEquals(Lessons.TEACHER, server.api.store.find("messages", "chat_id", text.chatId).optString("receiver_uid"));

        // Type 1001 carries a text message; teacherSends delivers it as if from the teacher, so
        // the newest row is incoming and isSend is false.
        Steps.teacherSends(Lessons.TEACHER, 1001, AppUtil.buildTalkContent("Let's begin"));
        assertEquals("Let's begin", last().getContentText());
        assertFalse(last().isSend());

        // The photo flow runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity shadow = shadowOf(room);
        room.findViewById(R.id.btn_photo).performClick();
        // The first request for a result is the picker; the test answers it with the URI of a PNG
        // it has just written.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        File picked = png(new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "picked.png"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking leads to a crop request. Its EXTRA_OUTPUT path gets a PNG before the result
        // comes back, so the activity finds a cropped image there even though the result data is
        // null.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        MessageModel picture = last();
        assertEquals(MessageModel.MSG_TYPE_PHOTO, picture.type);
        StubServer.waitFor(() -> picture.state == MessageModel.MSG_STATE_SUCCESS);

        Steps.holdToTalk(room);
        MessageModel voice = last();
        assertEquals(MessageModel.MSG_TYPE_SOUND, voice.type);
        StubServer.waitFor(() -> voice.state == MessageModel.MSG_STATE_SUCCESS);
        // The stored content is JSON whose "time" holds the recorded length of the held voice
        // message, here "1".
        assertEquals("1", new JSONObject(server.api.store.find("messages", "chat_id", voice.chatId).optString("content")).optString("time"));
    }

    @Test
    public void theTeachersCallRingsWithTwoButtonsAndIsAnswered() {
        // The SDK call manager plays the teacher dialing the student, and the app then starts its
        // ringing screen.
        SDKCoreHelper.getVoIPCallManager().makeCall(ECVoIPCallManager.CallType.VOICE, Lessons.STUDENT);
        StubServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        VoIPAnswerActivity ringing = lessons.start(VoIPAnswerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A positive height shows that both buttons were laid out and are not collapsed.
        assertTrue(ringing.findViewById(R.id.btn_cancel).getHeight() > 0);
        View answer = ringing.findViewById(R.id.btn_answer);
        assertTrue(answer.getHeight() > 0);
        answer.performClick();
        assertTrue(ringing.isFinishing());
        // Answering closes the ringing screen and then switches the loudspeaker on.
        StubServer.waitFor(() -> SDKCoreHelper.getVoIPSetManager().getLoudSpeakerStatus());
    }

    @Test
    public void voiceCallWithMuteLoudspeakerFloatingViewEndsWhenAPhoneCallComes() {
        room.findViewById(R.id.bar_btn_call).performClick();
        VoIPCallActivity calling = lessons.follow(room, VoIPCallActivity.class);
        // Tapping the call button starts the VoIP call screen and already marks real audio as
        // active.
        assertTrue(AppContext.isRealAudio());
        assertEquals("Emma Wilson", ((TextView) calling.findViewById(R.id.txt_name)).getText().toString());

        // The teacher picks up.
        SDKCoreHelper.getVoIPCallManager().acceptCall(AppContext.currentCallId);
        StubServer.waitFor(calling::isFinishing);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View controls = popup.getContentView();
        controls.findViewById(R.id.btn_mute).performClick();
        assertTrue(SDKCoreHelper.getVoIPSetManager().getMuteStatus());
        // The handsfree button toggles, so two taps turn the loudspeaker on and then off again.
        controls.findViewById(R.id.btn_handsfree).performClick();
        assertTrue(SDKCoreHelper.getVoIPSetManager().getLoudSpeakerStatus());
        controls.findViewById(R.id.btn_handsfree).performClick();
        assertFalse(SDKCoreHelper.getVoIPSetManager().getLoudSpeakerStatus());

        // Folded away to the floating view, and back from a tap on it.
        controls.findViewById(R.id.btn_packup).performClick();
        assertFalse(popup.isShowing());
        // REALAUDIO_SCALE is set while the controls are folded into the floating view and cleared
        // when they are shown again.
        assertTrue(AppContext.REALAUDIO_SCALE);
        View floating = null;
        // Keeps the last EnterVoiceView added through the window manager, which is the floating
        // view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(room.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            floating = view instanceof EnterVoiceView ? view : floating;
        }
        // A down and an up event at the same point form a tap, which unfolds the controls again.
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(popup.isShowing());
        assertFalse(AppContext.REALAUDIO_SCALE);

        // A phone call ends the voice call (PhoneStatReceiver, declared in the manifest).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
        // The broadcast reaches the receiver declared in the manifest, which ends real audio.
        StubServer.waitFor(() -> !AppContext.isRealAudio());
    }

    @Test
    public void anIncomingCallIsAcceptedFromItsCallId() {
        // The teacher calls the student.
        String callId = SDKCoreHelper.getVoIPCallManager().makeCall(com.yuntongxun.ecsdk.ECVoIPCallManager.CallType.VOICE,
                Lessons.STUDENT);
        // UiDemoActivity adopts the call id from its extra as the current call and shows the call
        // controls popup.
        lessons.start(UiDemoActivity.class, new Intent().putExtra("com.ccp.phone.callId", callId));
        assertEquals(callId, AppContext.currentCallId);
        StubServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void coursewareOpensBesideTheChatAndEndingTheLessonAsksForAnEvaluation() {
        // Removes any earlier copy, so opening the courseware has to download it.
        new File(AppConfig.DEFAULT_SAVE_FILE_PATH + "material_phonics.pdf").delete();
        room.findViewById(R.id.btn_open_pef).performClick();
        ShadowActivity.IntentForResult open = shadowOf(room).getNextStartedActivityForResult();
        // Courseware selection uses request code 100, and its result is fed back to the room under
        // that code.
        assertEquals(100, open.requestCode);
        SelectMaterialActivity select = lessons.start(SelectMaterialActivity.class, open.intent);
        ListView materials = (ListView) select.findViewById(R.id.listView);
        StubServer.waitFor(() -> Lessons.rows(materials).getCount() == 2);
        // Picking index 1 sets the selection's result and finishes it; that result intent is then
        // handed back to the room.
        shadowOf(materials).performItemClick(1);
        assertTrue(select.isFinishing());
        shadowOf(room).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Runs the fragment transaction at once, so the PDF view is attached before its visibility
        // is checked.
        room.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, room.findViewById(R.id.pdf_content).getVisibility());
        TextView page = (TextView) room.findViewById(R.id.pdf_content).findViewById(R.id.txt_page);
        // "1/3" shows once the downloaded PDF is displayed at its first of three pages.
        StubServer.waitFor(() -> "1/3".equals(page.getText().toString()));

        room.findViewById(R.id.bar_btn_stop).performClick();
        StubServer.waitFor(room::isFinishing);
        assertFalse(AppContext.getInstance().isLessonning());
        // The student's third lesson row in the store is expected to be this lesson; ending it
        // sets its state to "2".
        JSONObject lesson = server.api.store.where("lessons", "student_uid", Lessons.STUDENT).get(2);
        assertEquals("2", lesson.optString("state"));
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EvaluateDialogActivity.class.getName(), prompt.getComponent().getClassName());
        // The evaluation prompt carries the ended lesson's id and the type "lesson".
        assertEquals(lesson.optString("lesson_id"), prompt.getStringExtra("lesson_id"));
        assertEquals("lesson", prompt.getStringExtra("type"));
    }

    @Test
    public void theTeacherEndingTheLessonClosesTheRoom() throws Exception {
        // Type 1010 with the current lesson id tells the app the teacher has ended this lesson.
        // The room has already finished when the call returns, so no wait is needed.
        Steps.teacherSends(Lessons.TEACHER, 1010, new JSONObject().put("content", "上课结束")
                .put("lesson_id", AppContext.currentLessonId).toString());
        assertTrue(room.isFinishing());
        assertFalse(AppContext.getInstance().isLessonning());
        assertEquals(EvaluateDialogActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
