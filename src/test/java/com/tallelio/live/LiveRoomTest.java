/*
 * Robolectric tests of the live player screen, each starting logged in with the IM connection up.
 * Media lengths are registered first: 60 seconds for the live stream and 2 seconds for each of the
 * two recordings. Most tests open the room through openLiveRoom, which taps the bought live course
 * on the list and keeps the controller and activity in fields. It then settles the stub server so
 * the early answers have arrived. Tests drive the screen with clicks, key events, looper time and
 * IM messages from other members. They check both the views and the live_messages rows the server
 * stored.
 */
package com.tallelio.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.courses.Screens;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.activity.FullPlayActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.MaterialPdfActivity;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.fragment.LiveChatFragment;
import com.tallelio.ui.fragment.LiveMaterialFragment;
import com.tallelio.ui.fragment.LiveTeacherFragment;
import com.tallelio.ui.widget.LiveView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The live room (video, chat, teacher and materials tabs, likes, danmaku, mute, landscape), and
 * the rules it rests on: the mute state, one like every ten seconds, recordings played in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    @Rule
    public StubServer server = new StubServer();
    @Rule
    public Screens screens = new Screens();

    /**
     * Set by openLiveRoom or by the recording tests. The helpers below read room, so one of those
     * must run first.
     */
    private ActivityController<LivePlayerActivity> controller;
    private LivePlayerActivity room;

    @Before
    public void logIn() {
        Steps.login();
        Steps.connectIm();
        Live.media(server, 60000, "live_l2001.wav");
        // Two-second recordings let the playback test move from one to the next with a few seconds
        // of looper time.
        Live.media(server, 2000, "live_l2002_1.wav", "live_l2002_2.wav");
    }

    /** James's business English class, live now and bought, opened from the live list. */
    private void openLiveRoom() {
        Intent intent = Live.fromLiveList(screens, "1", "职场英语公开课", LivePlayerActivity.class);
        // The controller is kept so the landscape test can push a configuration change to the same
        // activity.
        controller = screens.controller(LivePlayerActivity.class, intent);
        room = controller.get();
        // The room's chat so far, the teacher and the mute state come first.
        StubServer.settle();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Searches the room's support fragments by class. Tests click the teacher and material
        // tabs before looking up those fragments.
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ListView chat() {
        return (ListView) fragment(LiveChatFragment.class).getView().findViewById(R.id.listView);
    }

    private String chatRow(int position) {
        View row = Live.row(chat(), position);
        // Joins name and content with a colon, the same shape the assertions spell out.
        return Live.text(row, R.id.txt_name) + ": " + Live.text(row, R.id.txt_content);
    }

    private EditText messageBox() {
        return (EditText) room.findViewById(R.id.toolbox_et_message);
    }

    private void pressEnter() {
        // Only the Enter key's ACTION_DOWN is dispatched, and that is what makes the screen send
        // the typed text.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** What the room's chat on the server holds from the student, by type. */
    private List<JSONObject> sentByStudent(String type) {
        List<JSONObject> found = new ArrayList<>();
        // Reads the server's store directly, limited to course L2001 and the student's own rows.
        // Type is compared as a string: 1001 for chat text and 5005 for likes in these tests.
        for (JSONObject row : server.api.store.where("live_messages", "course_no", "L2001")) {
            if (Live.STUDENT.equals(row.optString("sender_uid")) && type.equals(row.optString("type"))) {
                found.add(row);
            }
        }
        return found;
    }

    private View inLiveView(int parent, int id) {
        return room.findViewById(R.id.liveview).findViewById(parent).findViewById(id);
    }

    @Test
    public void liveRoomPlaysShowsTheChatAndSends() {
        openLiveRoom();
        // The two messages already in the room load first, from the teacher and from another
        // member.
        StubServer.waitFor(() -> chat().getAdapter().getCount() == 2);
        assertEquals("James Brown: 大家好，欢迎来到直播间！", chatRow(0));
        assertEquals("Lily: Hello, teacher!", chatRow(1));

        // Two seconds of looper time pass before the video's controls, loading and error views are
        // checked.
        Live.advance(2000);
        View video = room.findViewById(R.id.liveview);
        assertEquals(View.VISIBLE, video.findViewById(R.id.live_control).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.view_loading).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.view_error).getVisibility());

        messageBox().setText("Good evening");
        pressEnter();
        // The student's own message is added to the list and the box cleared at once, before the
        // server stores it; the store check waits separately.
        assertEquals("小明: Good evening", chatRow(2));
        assertEquals("", messageBox().getText().toString());
        StubServer.waitFor(() -> sentByStudent("1001").size() == 1);

        Live.memberSays("gg2001", "20002", "Lily", "Nice to meet you");
        // The other member's message is in the list as soon as the IM step returns, with no
        // waiting.
        assertEquals(4, chat().getAdapter().getCount());
        assertEquals("Lily: Nice to meet you", chatRow(3));
    }

    @Test
    public void teacherAndMaterialTabs() throws Exception {
        openLiveRoom();
        Steps.click(room.findViewById(R.id.tab_teacher));
        View teacher = fragment(LiveTeacherFragment.class).getView();
        // The teacher tab is filled in from the server after it opens, so the test waits for the
        // name.
        StubServer.waitFor(() -> Live.text(teacher, R.id.txt_name).equals("James Brown"));
        assertEquals("British English for kids and adults, with games and stories.", Live.text(teacher, R.id.txt_title));
        Steps.click(teacher.findViewById(R.id.container));
        // Tapping the teacher card opens that teacher's profile with uid 10002.
        assertEquals("10002", Steps.started(room, TeacherProfileActivity.class).getStringExtra("uid"));

        Steps.click(room.findViewById(R.id.tab_material));
        ListView materials = (ListView) fragment(LiveMaterialFragment.class).getView().findViewById(R.id.listView);
        // The adapter may not be set when the tab opens, so the wait checks for null before
        // counting.
        StubServer.waitFor(() -> materials.getAdapter() != null && materials.getAdapter().getCount() == 1);
        assertEquals("职场英语讲义", Live.text(Live.row(materials, 0), R.id.txt_title));
        materials.performItemClick(null, 0, 0);
        Intent pdf = Steps.started(room, MaterialPdfActivity.class);
        assertEquals(server.api.url() + "files/live_l2001_notes.pdf", pdf.getStringExtra("url"));
        // The file size travels as a long extra next to the PDF URL.
        assertEquals(696, pdf.getLongExtra("size", 0));
    }

    @Test
    public void landscapeShowsTheDanmakuAndItsInput() {
        openLiveRoom();
        Live.advance(2000);
        // The size button only requests landscape. Robolectric does not rotate, so the test sets
        // the land qualifier and pushes the new configuration itself.
        Steps.click(inLiveView(R.id.live_control, R.id.btn_size));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // In landscape the video view is moved into full_parent, and the danmaku view shows.
        assertSame(room.findViewById(R.id.full_parent), room.findViewById(R.id.liveview).getParent());
        View danmaku = room.findViewById(R.id.danmakuView);
        assertEquals(View.VISIBLE, danmaku.getVisibility());

        // The landscape control bar has its own send button and input: the input opens on click
        // and hides again once Enter sends.
        Steps.click(inLiveView(R.id.live_control, R.id.btn_send_msg));
        EditText input = (EditText) inLiveView(R.id.live_control, R.id.txt_send_msg);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Great class");
        pressEnter();
        assertEquals(View.GONE, input.getVisibility());
        // The test waits for the chat to reach three rows before checking the text sent from the
        // landscape input.
        StubServer.waitFor(() -> chat().getAdapter().getCount() == 3);
        assertEquals("小明: Great class", chatRow(2));

        ((CheckBox) inLiveView(R.id.live_control, R.id.btn_barrage)).setChecked(true);
        // Checking the barrage box takes the danmaku out of view.
        assertNotSame(View.VISIBLE, danmaku.getVisibility());

        // Back in landscape returns to portrait instead of leaving, so the screen does not finish.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        assertFalse(room.isFinishing());
    }

    @Test
    public void aMutedStudentCanNeitherWriteNorLikeUntilUnmuted() throws Exception {
        // A live_gags row for L2001 and the student makes the room open muted.
        server.api.store.table("live_gags").put(new JSONObject().put("course_no", "L2001").put("uid", Live.STUDENT));
        openLiveRoom();
        StubServer.waitFor(() -> !messageBox().isEnabled());
        assertEquals("你被禁言了", messageBox().getHint().toString());
        // Liking while muted shows the muted toast instead of a like.
        Steps.click(room.findViewById(R.id.btn_like));
        assertEquals("你被禁言了", ShadowToast.getTextOfLatestToast());
        StubServer.waitFor(() -> chat().getAdapter().getCount() == 2);
        messageBox().setText("Can I speak?");
        pressEnter();
        // The muted send adds nothing to the list and stores nothing.
        assertEquals(2, chat().getAdapter().getCount());
        assertTrue(sentByStudent("1001").isEmpty());

        // The teacher lifts the mute in the room.
        Live.memberSends("gg2001", "10002", "James Brown", 5006, "{\"isforbid\":0}");
        // The teacher's type 5006 message with isforbid 0 re-enables the box and clears its hint
        // with no wait.
        assertTrue(messageBox().isEnabled());
        assertEquals("", messageBox().getHint().toString());
    }

    @Test
    public void oneLikeEveryTenSeconds() {
        openLiveRoom();
        // The first like shows the praise banner with the student's name and stores a type 5005
        // row.
        Steps.click(room.findViewById(R.id.btn_like));
        View praise = room.findViewById(R.id.txt_praise);
        assertEquals(View.VISIBLE, praise.getVisibility());
        assertEquals("小明点了个赞", Live.text(praise, R.id.txt_praise));
        StubServer.waitFor(() -> sentByStudent("5005").size() == 1);

        Steps.click(room.findViewById(R.id.btn_like));
        // A second like straight away is refused with a toast and stores nothing more.
        assertEquals("10秒内只能赞一次！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sentByStudent("5005").size());
        // Ten seconds on (the screen keeps the time of the last like in the settings).
        long last = Long.parseLong(AppContext.get("last_live_like", ""));
        // With the stored time moved back 10000 ms, now minus it is at least 10000, so the third
        // like is accepted and a second 5005 row is stored.
        AppContext.set("last_live_like", String.valueOf(last - 10000));
        Steps.click(room.findViewById(R.id.btn_like));
        StubServer.waitFor(() -> sentByStudent("5005").size() == 2);
    }

    @Test
    public void recordingsPlayInTurnThenTheRoomCloses() {
        Intent intent = Live.fromLiveList(screens, "2", "英语语法精讲", LivePlayerActivity.class);
        // A recording is started without a controller and plays the first recording's URL. The
        // chat input is hidden.
        room = screens.start(LivePlayerActivity.class, intent);
        LiveView video = (LiveView) room.findViewById(R.id.liveview);
        assertEquals(server.api.url() + "files/live_l2002_1.wav", video.getPlayUrl());
        assertEquals(View.GONE, room.findViewById(R.id.chat_msg_input_box).getVisibility());

        // Three seconds pass the first 2000 ms recording, so the player moves to the second.
        // Another three seconds finish that one too, and with none left the screen closes with the
        // end toast.
        Live.advance(3000);
        assertEquals(server.api.url() + "files/live_l2002_2.wav", video.getPlayUrl());
        assertFalse(room.isFinishing());
        Live.advance(3000);
        assertTrue(room.isFinishing());
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedCourseWithoutRecordingsOpensWithNothingToPlay() throws Exception {
        // Emptying L2002's playback_urls in the store before the list loads makes the player open
        // with no recording to play.
        server.api.store.find("course_systems", "course_no", "L2002").put("playback_urls", new JSONArray());
        Intent intent = Live.fromLiveList(screens, "2", "英语语法精讲", LivePlayerActivity.class);
        room = screens.start(LivePlayerActivity.class, intent);
        // After two seconds the screen is still open and shows no loading view.
        Live.advance(2000);
        assertFalse(room.isFinishing());
        assertEquals(View.GONE, room.findViewById(R.id.view_loading).getVisibility());
    }

    /** Failures of event handlers, which the event bus reports instead of throwing. */
    public static class HandlerFailures {
        /**
         * Collects the throwables of the SubscriberExceptionEvent the bus posts when a handler
         * throws.
         */
        final List<Throwable> seen = new ArrayList<>();

        /**
         * This EventBus finds subscriber methods by the public onEvent name and the event
         * parameter type.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    @Test
    public void theRoomTakesASignInElsewhereEvent() {
        openLiveRoom();
        HandlerFailures failures = new HandlerFailures();
        EventBus.getDefault().register(failures);
        try {
            RtmpEvent kicked = new RtmpEvent();
            // The open room receives an RtmpEvent of type 1016; the test checks only that no
            // handler failed on it.
            kicked.type = 1016;
            EventBus.getDefault().post(kicked);
        } finally {
            // Unregistering in finally keeps this collector off the default bus, which outlives
            // the test, even if posting throws.
            EventBus.getDefault().unregister(failures);
        }
        // Comparing the list's string with [] puts any collected failures into the assertion
        // message.
        assertEquals("[]", failures.seen.toString());
    }

    @Test
    public void fullPlayScreenClosesOnItsButton() {
        // Started with an empty intent; the playback button alone finishes the screen.
        FullPlayActivity screen = screens.start(FullPlayActivity.class, new Intent());
        Steps.click(screen.findViewById(R.id.btn_playback));
        assertTrue(screen.isFinishing());
    }
}
