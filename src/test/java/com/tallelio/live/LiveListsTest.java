/*
 * Robolectric tests of three live course lists, each run logged in: the live lists screen with its
 * live and playback pages, a teacher's live courses, and a theme's recordings. Each test waits for
 * the rows the stub server returns, checks their labels, then taps rows and checks the intent the
 * tap started. A bought course goes to the player with its stream or recording URLs, and a course
 * not yet bought goes to the detail screen with its fee.
 */
package com.tallelio.live;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.courses.Screens;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.TeacherLiveListActivity;
import com.tallelio.ui.adapter.LiveListActivity;
import com.tallelio.ui.home.activity.TeacherLiveCourseListActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live lists (live and playback tabs), a teacher's live courses and a theme's recordings;
 * a bought course opens the live room, another the course's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListsTest {
    @Rule
    public StubServer server = new StubServer();
    @Rule
    public Screens screens = new Screens();

    @Before
    public void logIn() {
        Steps.login();
    }

    @Test
    public void liveAndPlaybackTabsOpenTheRoomOrTheDetail() throws Exception {
        LiveListActivity screen = screens.start(LiveListActivity.class, new Intent());
        ListView live = Live.page(screen, "1");
        // Three live courses load. Row 0 is the travel course, not bought, and row 2 is the course
        // live now.
        StubServer.waitFor(() -> Live.rows(live) == 3);
        View travel = Live.row(live, 0);
        assertEquals("旅行英语直播课", Live.text(travel, R.id.txt_course_name));
        assertEquals("06-01 20:00 开播", Live.text(travel, R.id.txt_state));
        assertEquals("￥99", Live.text(travel, R.id.txt_course_fee));
        assertEquals(View.GONE, travel.findViewById(R.id.txt_enrollment_state).getVisibility());
        View now = Live.row(live, 2);
        assertEquals("直播中", Live.text(now, R.id.txt_state));
        assertEquals(View.VISIBLE, now.findViewById(R.id.txt_enrollment_state).getVisibility());

        // The bought live course opens the player with room gg2001 and, as its stream address, the
        // stub server's file URL.
        Intent room = Live.tap(screen, live, "职场英语公开课", LivePlayerActivity.class);
        assertEquals("gg2001", room.getStringExtra("roomId"));
        assertEquals(server.api.url() + "files/live_l2001.wav", room.getStringExtra("rtmp_ds_url"));
        Intent detail = Live.tap(screen, live, "旅行英语直播课", LiveDetailActivity.class);
        // The course not yet bought opens the detail and receives its fee as a float extra. A
        // delta of 0 requires exactly 99.
        assertEquals(99f, detail.getFloatExtra("course_fee", 0), 0);

        // A swipe to the recordings checks their tab, so tapping the first tab brings the pager back.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.tabGroup);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
        ListView playback = Live.page(screen, "2");
        // Only course L2002 has ended, so the playback page holds a single row.
        StubServer.waitFor(() -> Live.rows(playback) == 1);
        assertEquals("回放", Live.text(Live.row(playback, 0), R.id.txt_state));
        Intent recorded = Live.tap(screen, playback, "英语语法精讲", LivePlayerActivity.class);
        // A recording opens the player with every recording URL in one JSON array, two for this
        // course.
        assertEquals(2, new JSONArray(recorded.getStringExtra("playback_url")).length());
        Steps.click(tabs.getChildAt(0));
        // Clicking the first tab brings the pager back to page 0, the opposite direction to the
        // page change above.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aTeachersLiveCourses() {
        // The uid extra picks whose live courses are listed, here those of teacher 10002.
        TeacherLiveListActivity screen = screens.start(TeacherLiveListActivity.class,
                new Intent().putExtra("uid", "10002"));
        assertEquals("直播课", Live.text(screen, R.id.title_bar_title));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        StubServer.waitFor(() -> Live.rows(list) == 2);
        Intent room = Live.tap(screen, list, "英语语法精讲", LivePlayerActivity.class);
        // The player receives the row's live_state as a string, 3 for the ended grammar course.
        assertEquals("3", room.getStringExtra("live_state"));
    }

    @Test
    public void aThemesRecordings() throws Exception {
        // The theme id selects the recordings, and the title extra becomes the screen title.
        TeacherLiveCourseListActivity screen = screens.start(TeacherLiveCourseListActivity.class,
                new Intent().putExtra("themeId", "1").putExtra("title", "精品回放"));
        assertEquals("精品回放", Live.text(screen, R.id.title_bar_title));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        StubServer.waitFor(() -> Live.rows(list) == 1);
        View row = Live.row(list, 0);
        assertEquals("英语语法精讲", Live.text(row, R.id.txt_course_title));
        assertEquals("230人报名", Live.text(row, R.id.enrollment_count));

        // Tapped directly rather than through Live.tap, because these rows show the name under
        // txt_course_title and not txt_course_name.
        list.performItemClick(null, 0, 0);
        Intent room = Steps.started(screen, LivePlayerActivity.class);
        // The first entry of the playback JSON is an object whose mp4_url points at the first
        // recording file.
        assertEquals(server.api.url() + "files/live_l2002_1.wav",
                new JSONArray(room.getStringExtra("playback_url")).getJSONObject(0).getString("mp4_url"));
    }
}
