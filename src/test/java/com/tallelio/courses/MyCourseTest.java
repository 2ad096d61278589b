/*
 * Drives the my-courses screen as a logged-in student against the stub server and checks its two
 * tabs. Each tab is a MyCourseFragment told apart by its "state" argument, "0" and "1", and tab()
 * finds its list. Rows are built straight from the adapter, and each button click is checked
 * through the intent the activity then started.
 */
package com.tallelio.courses;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.MyCourseActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.fragment.MyCourseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** My courses, being learnt and finished; messaging the teacher and going to a live course. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    /**
     * Scans every fragment of the activity's support manager for the MyCourseFragment whose
     * "state" argument matches; fragments of other types are skipped. A missing tab fails the test
     * with an AssertionError instead of returning null. The fragment's view must already exist, so
     * this is called only after the activity is set up.
     */
    private static ListView tab(MyCourseActivity screen, String state) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyCourseFragment && state.equals(fragment.getArguments().getString("state"))) {
                return (ListView) fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab " + state);
    }

    /**
     * Reads the text of a TextView inside a row by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myCoursesListBothTabsAndLeadToTheTeacherAndTheLiveRoom() {
        Steps.login();
        MyCourseActivity mine = screens.start(MyCourseActivity.class, new Intent());
        // Called before any adapter is read, since the counts checked next depend on the server's
        // answers to the lists.
        StubServer.settle();
        ListView learning = tab(mine, "0");
        // Footer views count as adapter items, so they are subtracted: with one footer, an adapter
        // count of 3 means 2 courses.
        assertEquals(2, learning.getAdapter().getCount() - learning.getFooterViewsCount());

        // James's course: ten of its thirty minutes learnt; its button messages him.
        View course = learning.getAdapter().getView(0, null, learning);
        assertEquals("少儿英语启蒙", text(course, R.id.course_name));
        assertEquals("学习中", text(course, R.id.complete_state));
        assertEquals("10/30分钟", text(course, R.id.txt_time));
        assertEquals(View.VISIBLE, course.findViewById(R.id.btn_to_message).getVisibility());
        course.findViewById(R.id.btn_to_message).performClick();
        // The started intent must carry the teacher's uid and name as extras.
        Intent talk = Steps.started(mine, TalkActivity.class);
        assertEquals("10002", talk.getStringExtra("uid"));
        assertEquals("James Brown", talk.getStringExtra("name"));

        // The live course not begun goes to its room, bought.
        View live = learning.getAdapter().getView(1, null, learning);
        assertEquals("未开始", text(live, R.id.complete_state));
        Steps.click(live.findViewById(R.id.btn_to_live));
        Intent room = Steps.started(mine, LivePlayerActivity.class);
        assertEquals("L2001", room.getStringExtra("course_no"));
        assertEquals("1", room.getStringExtra("enrollment_state"));
        assertEquals("gg2001", room.getStringExtra("roomId"));

        // The finished tab: the live course over, with its recording.
        Steps.click(mine, R.id.btn_tab2);
        ListView finished = tab(mine, "1");
        View over = finished.getAdapter().getView(0, null, finished);
        // Exactly one finished course, once footers are subtracted as above.
        assertEquals(1, finished.getAdapter().getCount() - finished.getFooterViewsCount());
        assertEquals("已完成", text(over, R.id.complete_state));
        assertEquals(View.VISIBLE, over.findViewById(R.id.btn_to_playback).getVisibility());
    }
}
