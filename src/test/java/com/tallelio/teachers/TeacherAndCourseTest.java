/*
 * Exercises the teacher lists inside the course-and-teacher tabs, inside TeacherActivity and
 * inside a bare host, against the stub server. The helpers find the TeacherFragment in an activity
 * and join the names in its list adapter, in order. The tests poll until names appear, because the
 * list fills only after the server answers. One test checks that the gender filter popup resets
 * paging after a load-more, shades the screen while open, and that a tapped row opens the
 * teacher's profile. Others check that request params reach the list and that an empty answer
 * shows a message.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.db.TeacherModel;
import com.tallelio.ui.activity.TeacherActivity;
import com.tallelio.ui.activity.TeacherAndCourseActivity;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.fragment.TeacherFragment;
import com.tallelio.ui.widget.LoadMoreListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course and teacher tabs with their filter popup, and TeacherActivity. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAndCourseTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Returns the first TeacherFragment the activity's fragment manager holds, and fails the test
     * if there is none.
     */
    private static TeacherFragment teachers(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TeacherFragment) {
                return (TeacherFragment) fragment;
            }
        }
        throw new AssertionError("no TeacherFragment");
    }

    private static LoadMoreListView listView(FragmentActivity activity) {
        return (LoadMoreListView) teachers(activity).getView().findViewById(R.id.listView);
    }

    /**
     * An empty data source gives an empty string, which is what the waits below test against.
     */
    private static String names(FragmentActivity activity) {
        StringBuilder names = new StringBuilder();
        for (TeacherModel teacher : ((TeacherListAdapter) TeacherTesting.adapter(listView(activity))).getDataSource()) {
            names.append(names.length() == 0 ? "" : ",").append(teacher.name);
        }
        return names.toString();
    }

    @Test
    public void teacherTabFiltersByGenderAndOpensTheProfile() {
        Intent intent = new Intent().putExtra("courseId", "").putExtra("lanId", "1");
        // The server may answer before the teacher tab's view exists: the tab asks once it does.
        ActivityController<TeacherAndCourseActivity> controller = Robolectric.buildActivity(TeacherAndCourseActivity.class, intent).create();
        StubServer.settle();
        TeacherAndCourseActivity activity = controller.start().postCreate(null).resume().visible().get();
        // The second tab button shows the teacher tab, whose list only then asks the server.
        activity.findViewById(R.id.btn_tab2).performClick();
        StubServer.waitFor(() -> names(activity).length() > 0);
        assertEquals("Emma Wilson,James Brown", names(activity));
        // Scrolled to the end first: the next page is empty, and the filter below asks for the first.
        LoadMoreListView scrolled = listView(activity);
        int total = scrolled.getAdapter().getCount();
        // Reporting the whole adapter as visible from row 0 puts the list at its end. Going idle
        // then makes it load the next page.
        scrolled.onScroll(scrolled, 0, total, total);
        scrolled.onScrollStateChanged(scrolled, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // isLoading falls back to false once the empty next page has come back.
        StubServer.waitFor(() -> !scrolled.isLoading);

        activity.findViewById(R.id.title_bar_right_imageview).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The tier view shades the screen behind the open filter popup.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tier).getVisibility());
        ((ViewGroup) popup.getContentView().findViewById(R.id.group_sex)).getChildAt(0).performClick();
        popup.getContentView().findViewById(R.id.btn_filter).performClick();
        StubServer.waitFor(() -> "James Brown".equals(names(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.tier).getVisibility());

        LoadMoreListView list = listView(activity);
        // Position 0 of the filtered list is the one remaining teacher, whose uid the profile
        // intent carries.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10002", profile.getStringExtra("uid"));
    }

    /**
     * Wraps one key and value in SerializableRequestParams as the params extra. setup() then runs
     * the activity through create, start and resume.
     */
    private static TeacherActivity teacherActivity(String key, String value) {
        SerializableRequestParams params = new SerializableRequestParams();
        RequestParams request = new RequestParams();
        request.put(key, value);
        params.setParams(request);
        return Robolectric.buildActivity(TeacherActivity.class, new Intent().putExtra("params", params)).setup().get();
    }

    @Test
    public void teacherActivityListsTheTeachersItsParamsAskFor() {
        TeacherActivity activity = teacherActivity("gender", "2");
        StubServer.waitFor(() -> names(activity).length() > 0);
        assertEquals("Emma Wilson,李娜,田中由纪", names(activity));
    }

    @Test
    public void aTeacherListMadeWithParamsAsksForThemOnceShown() {
        SerializableRequestParams params = new SerializableRequestParams();
        params.put("gender", "2");
        // A bare FragmentActivity hosts the fragment. commitNow attaches it synchronously, so its
        // view exists when the wait starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TeacherFragment.newInstance(params)).commitNow();
        StubServer.waitFor(() -> names(host).length() > 0);
        assertEquals("Emma Wilson,李娜,田中由纪", names(host));
    }

    @Test
    public void anEmptyListSaysSo() {
        // The stub has no teachers for this language id, so the list comes back empty.
        TeacherActivity activity = teacherActivity("language_id", "5");
        View empty = teachers(activity).getView().findViewById(R.id.error_layout);
        // The error layout's second child carries the empty-list message, and the wait ends once
        // that text is set.
        StubServer.waitFor(() -> ((TextView) ((ViewGroup) empty).getChildAt(1)).getText().toString().equals("暂无数据"));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
