/*
 * Tests TeacherProfileActivity's header and its profile, courses and evaluations tabs, plus the
 * send button. open starts the screen for one teacher and then settles, so the first tab's data is
 * already in place. Other tabs are switched by clicking and awaited by the list adapter's count.
 * Launched screens are read back as Robolectric's next started intent. Purchases and logins are
 * set up before open or before the click whose path they change.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.activity.TeacherLiveListActivity;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.adapter.CourseAdapter;
import com.tallelio.ui.adapter.EvaluationListAdapter;
import com.tallelio.ui.adapter.TeacherProfileAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher profile (TeacherProfileActivity) and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Passes uid, name, avatar and voice_url, with the latter two served by the StubServer, then
     * runs the whole lifecycle.
     */
    private TeacherProfileActivity open() {
        Intent intent = new Intent().putExtra("uid", "10001").putExtra("name", "Emma Wilson")
                .putExtra("avatar", server.api.url() + "files/teacher_emma.png")
                .putExtra("voice_url", server.api.url() + "files/voice_intro.mp3");
        TeacherProfileActivity activity = Robolectric.buildActivity(TeacherProfileActivity.class, intent).setup().get();
        // It asks for the teacher, the courses, the live courses, the topics and the evaluations at once.
        StubServer.settle();
        return activity;
    }

    /**
     * Reads the text of the activity's TextView with this id.
     */
    private static String text(TeacherProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(TeacherProfileActivity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    @Test
    public void profileTabShowsTheTeacherWithResumesToExpand() {
        TeacherProfileActivity activity = open();
        assertEquals("英语 英语口语 商务英语", text(activity, R.id.txt_teachingage));
        assertEquals("1201", text(activity, R.id.txt_visit_count));
        assertEquals("100%", text(activity, R.id.txt_praise_rate));
        assertEquals("教师  翻译者", text(activity, R.id.type_text));
        // The button text combines the price with its time unit.
        assertEquals("计时课(￥80/1小时)", text(activity, R.id.btn_start_lesson_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sound_image).getVisibility());

        TeacherProfileAdapter profile = (TeacherProfileAdapter) TeacherTesting.adapter(list(activity));
        // The profile card is built straight from the adapter as row 0 of the list.
        View card = profile.getView(0, null, list(activity));
        assertTrue(((TextView) card.findViewById(R.id.txt_title)).getText().toString().startsWith("Hi! I'm Emma"));
        assertEquals("美国加利福尼亚旧金山", ((TextView) card.findViewById(R.id.txt_address)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.txt_auth).getVisibility());
        // Tapping resumes_layout expands the résumé text, and tapping honors_layout fills the
        // honors title.
        card.findViewById(R.id.resumes_layout).performClick();
        TextView resumes = (TextView) card.findViewById(R.id.txt_resume_content);
        assertEquals(View.VISIBLE, resumes.getVisibility());
        assertTrue(resumes.getText().toString().contains("Online English tutor"));
        card.findViewById(R.id.honors_layout).performClick();
        assertTrue(((TextView) card.findViewById(R.id.txt_honors_title)).getText().toString().contains("Teaching Star"));
    }

    @Test
    public void coursesTabListsCoursesWithTwoLiveCards() {
        TeacherProfileActivity activity = open();
        // btn_tab2 swaps in the CourseAdapter, and the wait ends when it holds three courses.
        activity.findViewById(R.id.btn_tab2).performClick();
        StubServer.waitFor(() -> TeacherTesting.adapter(list(activity)).getCount() == 3);
        assertTrue(TeacherTesting.adapter(list(activity)) instanceof CourseAdapter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_two).getVisibility());
        assertEquals("旅行英语直播课", text(activity, R.id.titl1));
        assertEquals("06-01 20:00 开播", text(activity, R.id.state1));

        // While logged out with no purchase, the first live card opens LiveDetailActivity with its
        // course number.
        activity.findViewById(R.id.layout_one).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("L1001", intent.getStringExtra("course_no"));
        // more_layout opens the full live list for this teacher's uid.
        activity.findViewById(R.id.more_layout).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherLiveListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("uid"));

        CourseAdapter courses = (CourseAdapter) TeacherTesting.adapter(list(activity));
        // The row view itself is clicked rather than a list item click, and it still opens the
        // course's details.
        courses.getView(0, null, list(activity)).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("C1001", intent.getStringExtra("courseNo"));
    }

    @Test
    public void aBoughtLiveCourseOpensThePlayer() throws Exception {
        Steps.login();
        // A purchase row for live course L1001 is stored before open, so the profile's requests
        // already see it.
        server.api.store.table("purchases").put(new JSONObject().put("student_uid", Steps.STUDENT)
                .put("course_no", "L1001").put("class_type", "3").put("state", "1").put("teacher_uid", "10001"));
        TeacherProfileActivity activity = open();
        // The courses tab is not selected first: settling in open has already filled the live
        // cards, and with the purchase the tap opens the player.
        activity.findViewById(R.id.layout_one).performClick();
        assertEquals(LivePlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void evaluationsTabShowsTheSummaryAndTheEvaluations() {
        TeacherProfileActivity activity = open();
        activity.findViewById(R.id.tab_evalua).performClick();
        // The evaluations tab swaps in an EvaluationListAdapter, and the wait ends at three rows.
        StubServer.waitFor(() -> TeacherTesting.adapter(list(activity)).getCount() == 3);
        assertTrue(TeacherTesting.adapter(list(activity)) instanceof EvaluationListAdapter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_yx).getVisibility());
        // The summary's counts add up to the list: 2 evaluations with content plus 1 default make
        // the 3 rows.
        assertEquals("2个有内容的评价，1个系统默认评价", text(activity, R.id.txt_evalua_title));
        // Row 0 is expected to be the newest evaluation.
        View newest = TeacherTesting.adapter(list(activity)).getView(0, null, list(activity));
        assertEquals("阿杰", ((TextView) newest.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void sendMessageOpensTheChatWhenLoggedInAndTheLoginOtherwise() {
        TeacherProfileActivity activity = open();
        // While logged out, the send button opens LoginActivity.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Steps.login();
        // The main looper is idled after the login so that the second tap sees the logged-in
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_send).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("uid"));
        assertEquals("Emma Wilson", intent.getStringExtra("name"));
        // Opening the chat also finishes the profile screen.
        assertTrue(activity.isFinishing());
    }
}
