/*
 * Tests MainTeacherActivity's teacher list against the stub server's teachers table. start()
 * builds the activity and waits for the first page. The helpers read the adapter's TeacherModel
 * list, which every assertion compares as a comma-joined string of names. The tests cover the
 * order, price sorting, gender and course filters, paging and refresh, voice playback, and the
 * login check before matching. Server data is changed through server.api.store, either before the
 * activity starts or before a refresh.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.TeacherModel;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.MainTeacherActivity;
import com.tallelio.ui.activity.TeacherInfoActivity;
import com.tallelio.ui.activity.TeacherMatchActivity;
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher list (MainTeacherActivity). */
@RunWith(RobolectricTestRunner.class)
public class TeacherListTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * setup() takes the activity to resumed, and the list fills only after the server answers, so
     * start() waits for at least one teacher.
     */
    private MainTeacherActivity start() {
        MainTeacherActivity activity = Robolectric.buildActivity(MainTeacherActivity.class).setup().get();
        StubServer.waitFor(() -> list(activity).getDataSource().size() > 0);
        return activity;
    }

    private static TeacherListAdapter list(MainTeacherActivity activity) {
        return (TeacherListAdapter) TeacherTesting.adapter((LoadMoreListView) activity.findViewById(R.id.listView));
    }

    private static String names(MainTeacherActivity activity) {
        StringBuilder names = new StringBuilder();
        for (TeacherModel teacher : list(activity).getDataSource()) {
            names.append(names.length() == 0 ? "" : ",").append(teacher.name);
        }
        return names.toString();
    }

    @Test
    public void listsTeachersOnlineFirstAndOpensTheTeacherTapped() {
        MainTeacherActivity activity = start();
        // The stub's order puts teachers who are online first.
        assertEquals("Emma Wilson,James Brown,李娜,田中由纪,Kim Minho", names(activity));

        LoadMoreListView listView = (LoadMoreListView) activity.findViewById(R.id.listView);
        // Row 2 is rendered only to check its price label, which reads as free.
        View row = list(activity).getView(2, null, listView);
        assertEquals("免费", ((TextView) row.findViewById(R.id.txt_price)).getText().toString());
        // The click reports position 0, so the intent carries the first teacher's uid and name,
        // not row 2's.
        listView.performItemClick(row, 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("uid"));
        assertEquals("Emma Wilson", intent.getStringExtra("name"));
        assertTrue(intent.getStringExtra("voice_url").endsWith("files/voice_intro.mp3"));
    }

    @Test
    public void filterPopupSortsByPriceAndKeepsOneGender() {
        MainTeacherActivity activity = start();
        // The filter button is looked up inside the container view, where the title bar sits.
        activity.findViewById(R.id.container).findViewById(R.id.title_bar_right_imageview).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Picking the first price option reorders the list, and the wait ends when the cheapest
        // teacher comes first.
        popup.getContentView().findViewById(R.id.text_view_price_one).performClick();
        StubServer.waitFor(() -> names(activity).startsWith("李娜"));
        assertEquals("李娜,Kim Minho,Emma Wilson,田中由纪,James Brown", names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tier).getVisibility());

        // The man option is a toggle: the first tap keeps two teachers, and a second tap brings
        // back all five.
        popup.getContentView().findViewById(R.id.text_view_man).performClick();
        StubServer.waitFor(() -> list(activity).getDataSource().size() == 2);
        assertEquals("Kim Minho,James Brown", names(activity));
        // Unticked again, the gender filter goes.
        popup.getContentView().findViewById(R.id.text_view_man).performClick();
        StubServer.waitFor(() -> list(activity).getDataSource().size() == 5);
    }

    @Test
    public void courseFilterKeepsTheTeachersOfThatCourse() {
        // Logs in as a learner of English, so the popup's course tags load: four of them, with
        // business English at index 1.
        TeacherTesting.loginLearningEnglish();
        MainTeacherActivity activity = start();
        activity.findViewById(R.id.container).findViewById(R.id.title_bar_right_imageview).performClick();
        ViewGroup courses = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fy_tags_three);
        StubServer.waitFor(() -> courses.getChildCount() == 4);
        CheckBox business = (CheckBox) courses.getChildAt(1);
        assertEquals("商务英语", business.getText().toString());

        business.performClick();
        StubServer.waitFor(() -> list(activity).getDataSource().size() == 1);
        assertEquals("Emma Wilson", names(activity));
        // The tag stays checked after filtering, showing that the popup keeps the chosen course.
        assertTrue(business.isChecked());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsOver() throws Exception {
        // Copies the fifth stub teacher 30 times with uids 10100 to 10129, which makes 35
        // teachers. The first page holds 30, and loadMore appends the remaining 5.
        JSONArray teachers = server.api.store.table("teachers");
        for (int i = 0; i < 30; i++) {
            teachers.put(new JSONObject(teachers.optJSONObject(4).toString()).put("uid", String.valueOf(10100 + i)));
        }
        MainTeacherActivity activity = start();
        assertEquals(30, list(activity).getDataSource().size());

        activity.loadMore();
        StubServer.waitFor(() -> list(activity).getDataSource().size() == 35);

        // Removing the first teacher leaves 34 on the server. A refresh starts again from page
        // one, so the list is 30 long and begins with the former second teacher.
        teachers.remove(0);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection to call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_ly))).onRefresh();
        StubServer.waitFor(() -> list(activity).getDataSource().size() == 30);
        assertEquals("James Brown", list(activity).getDataSource().get(0).name);
    }

    @Test
    public void voiceSamplePlaysAndASecondTapStopsIt() {
        // Makes the stub's clips playable, so tapping the sound icon can start playback.
        TeacherTesting.playableClips();
        MainTeacherActivity activity = start();
        LoadMoreListView listView = (LoadMoreListView) activity.findViewById(R.id.listView);
        View row = list(activity).getView(0, null, listView);

        row.findViewById(R.id.sound_imageView).performClick();
        // isShow on the first teacher turns true once playback has started.
        StubServer.waitFor(() -> list(activity).getDataSource().get(0).isShow);

        // The row is rendered again so that the second tap goes through a row bound to the current
        // state.
        row = list(activity).getView(0, null, listView);
        row.findViewById(R.id.sound_imageView).performClick();
        // Stopping is checked straight away, without waiting, so the second tap clears isShow
        // synchronously.
        assertEquals(false, list(activity).getDataSource().get(0).isShow);
    }

    @Test
    public void matchAsksLoggedOutUsersToLogIn() {
        MainTeacherActivity activity = start();
        // When logged out, match opens the login screen and shows a toast asking the user to log
        // in first.
        activity.findViewById(R.id.btn_match).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        Steps.login();
        // Idling the main looper runs anything the login posted before match is tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_match).performClick();
        assertEquals(TeacherMatchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
