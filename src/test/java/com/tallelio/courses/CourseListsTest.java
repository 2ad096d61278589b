package com.tallelio.courses;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.ui.activity.CourseActivity;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.LearnCourseActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.ui.adapter.CourseAdapter;
import com.tallelio.ui.fragment.CourseFragment;
import com.tallelio.ui.fragment.TeacherCourseFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A theme's course list, and the platform and teacher courses of a home page's range. */
@RunWith(RobolectricTestRunner.class)
public class CourseListsTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    /** The home pages' range is app-wide; the next test starts without one. */
    @After
    public void forgetRange() {
        AppContext.TEACHING_RANGE_IDS = "";
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(FragmentActivity screen, Class<? extends Fragment> type) {
        return (ListView) fragment(screen, type).getView().findViewById(R.id.listView);
    }

    /** The course numbers a list shows, in order. */
    private static String courses(ListView list) {
        JSONArray rows = ((CourseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDataSource();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            numbers.append(i == 0 ? "" : ",").append(rows.optJSONObject(i).optString("course_no"));
        }
        return numbers.toString();
    }

    @Test
    public void themeAndRangeListCoursesSortedAndFilteredAndOpenTheirDetail() throws Exception {
        // As the learn tab's theme banner opens it.
        SerializableRequestParams params = new SerializableRequestParams();
        RequestParams request = new RequestParams();
        request.put("theme_id", "1");
        params.setParams(request);
        CourseActivity theme = screens.start(CourseActivity.class,
                new Intent().putExtra("title", "口语专题").putExtra("params", params));
        StubServer.settle();
        ListView list = list(theme, CourseFragment.class);
        assertEquals("C1001,P1002,C2002", courses(list));

        // A teacher's course opens its detail, a platform course the platform detail.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("C1001", Steps.started(theme, CourseDetailsActivity.class).getStringExtra("courseNo"));
        list.getAdapter().getView(1, null, list).performClick();
        Intent detail = Steps.started(theme, PlatformCourseDetailsActivity.class);
        assertEquals("P1002", detail.getStringExtra("courseNo"));
        assertEquals("149", detail.getStringExtra("discount_fee"));

        // As the home screen's third page leaves its range (雅思托福, 少儿英语); Emma teaches one more there.
        AppContext.PAGERINDEX = "";
        AppContext.TEACHING_RANGE_IDS = "103,104";
        JSONObject emma = new JSONObject(server.api.store.find("course_systems", "course_no", "C2002").toString());
        server.api.store.table("course_systems").put(emma.put("course_no", "C1003").put("uid", "10001")
                .put("course_fee", 150).put("is_discount", 0).put("discount_fee", 0).put("enrollment_count", 20));
        LearnCourseActivity learn = screens.start(LearnCourseActivity.class, new Intent().putExtra("courseId", ""));
        StubServer.settle();
        assertEquals("P1001,P1002", courses(list(learn, CourseFragment.class)));

        Steps.click(learn, R.id.btn_tab2);
        list = list(learn, TeacherCourseFragment.class);
        assertEquals("C2001,C2002,C1003", courses(list));

        // Sort by popularity from the sort sheet; the sheet shades the page while it is open.
        Steps.click(learn, R.id.textView1);
        PopupWindow sheet = shadowOf(learn.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, learn.findViewById(R.id.shadowView).getVisibility());
        Steps.click(sheet.getContentView().findViewById(R.id.two_textview));
        assertEquals(View.GONE, learn.findViewById(R.id.shadowView).getVisibility());
        assertEquals("C2002,C1003,C2001", courses(list));

        // Price: cheapest first, then dearest first.
        Steps.click(learn, R.id.textView2);
        assertEquals("C2002,C1003,C2001", courses(list));
        Steps.click(learn, R.id.textView2);
        assertEquals("C2001,C1003,C2002", courses(list));

        // Filters handed to the list go with its requests.
        SerializableRequestParams ielts = new SerializableRequestParams();
        ielts.put("keywords", "雅思");
        fragment(learn, TeacherCourseFragment.class).setParams(ielts);
        StubServer.settle();
        assertEquals("C1003,C2002", courses(list));

        // A sheet that the window closes itself (back, a touch outside) takes the shade along, and
        // the other tab then opens its own sheet.
        Steps.click(learn, R.id.textView1);
        shadowOf(learn.getApplication()).getLatestPopupWindow().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, learn.findViewById(R.id.shadowView).getVisibility());

        // Women teachers only.
        Steps.click(learn, R.id.textView3);
        Steps.click(shadowOf(learn.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.nv_textview));
        assertEquals("C1003", courses(list));

        list.getAdapter().getView(0, null, list).performClick();
        detail = Steps.started(learn, CourseDetailsActivity.class);
        assertEquals("C1003", detail.getStringExtra("courseNo"));
        assertEquals("10001", detail.getStringExtra("uid"));
    }
}
