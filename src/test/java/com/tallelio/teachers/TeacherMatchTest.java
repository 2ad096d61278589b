/*
 * Exercises TeacherMatchActivity's random match, which opens with its toggle checked and a match
 * started. Progress is read from the server's teacher_matches row for the logged-in student, whose
 * state moves through "matching" to "matched" or "stopped". A login runs before each test. Each
 * test waits on those states and then checks the outcome on screen: the chat is opened, the match
 * is cancelled by a tap, or it times out when every teacher is offline.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.activity.TeacherMatchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The random match (TeacherMatchActivity); the stand-in finds a teacher after its delay. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMatchTest {
    @Rule
    public StubServer server = new StubServer();

    @Before
    public void login() {
        Steps.login();
    }

    /**
     * Returns an empty string while the student has no match row, so waits on "matching" keep
     * polling until the start request has been stored.
     */
    private String matchState() {
        JSONObject match = server.api.store.find("teacher_matches", "student_uid", Steps.STUDENT);
        return match == null ? "" : match.optString("state");
    }

    @Test
    public void aMatchOpensTheChatWithTheTeacherCard() throws Exception {
        TeacherMatchActivity activity = Robolectric.buildActivity(TeacherMatchActivity.class).setup().get();
        // The toggle is already checked after setup, because matching starts on open.
        assertTrue(((ToggleButton) activity.findViewById(R.id.btn_match)).isChecked());
        StubServer.waitFor(() -> "matching".equals(matchState()));

        // The first poll goes out five seconds in; the stand-in has matched by then.
        StubServer.waitFor(() -> activity.isFinishing());
        // On a match, the screen finishes and opens TalkActivity with the teacher's uid and a
        // "card" extra holding the teacher as JSON.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("uid"));
        assertEquals("Emma Wilson", new JSONObject(intent.getStringExtra("card")).optString("name"));
        assertEquals("matched", matchState());
    }

    @Test
    public void cancelStopsTheMatchOnTheServer() {
        TeacherMatchActivity activity = Robolectric.buildActivity(TeacherMatchActivity.class).setup().get();
        StubServer.waitFor(() -> "matching".equals(matchState()));
        // The cancel drops the screen's requests in flight: tap once the start has been answered.
        StubServer.settle();

        // Tapping the checked toggle cancels the match, which should move the row to "stopped".
        activity.findViewById(R.id.btn_match).performClick();
        StubServer.waitFor(() -> "stopped".equals(matchState()));
        // After cancelling, the info text shows again and the wave animation is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_wave).getVisibility());
    }

    @Test
    public void withNoTeacherOnlineTheMatchTimesOut() throws Exception {
        for (JSONObject teacher : server.api.store.rows("teachers")) {
            // Every teacher is set offline so that no poll can find a match.
            teacher.put("is_online", 0);
        }
        TeacherMatchActivity activity = Robolectric.buildActivity(TeacherMatchActivity.class).setup().get();
        Field maxTime = TeacherMatchActivity.class.getDeclaredField("maxTime");
        maxTime.setAccessible(true);
        // maxTime is private and is lowered to 1 through reflection right after setup, before the
        // timeout path is reached.
        maxTime.setInt(activity, 1);
        StubServer.waitFor(() -> "matching".equals(matchState()));

        StubServer.waitFor(() -> "stopped".equals(matchState()));
        // On timeout, the toggle unchecks, a toast is shown, and the screen stays open instead of
        // finishing.
        assertFalse(((ToggleButton) activity.findViewById(R.id.btn_match)).isChecked());
        assertEquals("当前无人回应，稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
