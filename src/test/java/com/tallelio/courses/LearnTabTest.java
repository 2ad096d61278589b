/*
 * Opens HomeActivity on the learn tab after logging in, with fifteen copies of course C4001 added
 * to the store. It checks what each part of the tab starts: the five banner types, the category
 * grid, the live strip, course rows, match, search and the two cards. banner() moves the looping
 * banner pager to one banner's page and clicks it. rows() counts list rows without the header and
 * footer. Paging is driven by calling the list's scroll listener directly, and the test checks
 * that one more row arrives and the footer hides.
 */
package com.tallelio.courses;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.ui.MainTab;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.CustomCourseActivity;
import com.tallelio.ui.activity.H5Activity;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.MainSearchActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.ui.activity.TeacherAndCourseActivity;
import com.tallelio.ui.activity.TeacherMatchActivity;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.activity.CourseActivity;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's learn tab and what its parts open. */
@RunWith(RobolectricTestRunner.class)
public class LearnTabTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    /** Rows of a course list (without its header and footer). */
    static int rows(ListView list) {
        // The header and footer are counted by the adapter, so they are subtracted; with 20 rows
        // and one header, for example, the adapter count would be 21.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** What the banner's page for the given banner opens. */
    private Intent banner(HomeActivity home, ConvenientBanner<?> banner, int index) {
        // The banner pager holds many copies of each banner (five banners give 5 × 200 pages, as
        // the count check below shows).
        ViewPager pager = banner.getViewPager();
        // Subtracting the banner's own index from the pager position gives the page of banner 0
        // near where the pager stands. For example, a pager at 1000 showing banner 0 gives 1003
        // for index 3.
        int position = pager.getCurrentItem() - banner.getCurrentItem() + index;
        // false skips the smooth scroll, so the current item changes at once.
        pager.setCurrentItem(position, false);
        ((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
        // Each call returns the next queued Intent, which is why the queue is cleared before the
        // banner checks.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void learnTabShowsItsSectionsAndOpensTheirScreens() throws Exception {
        Steps.login();
        // 21 one-to-one courses: a page and one more.
        JSONObject more = server.api.store.find("course_systems", "course_no", "C4001");
        // Each copy goes through toString, so every new row is its own object, numbered X0 to X14.
        for (int i = 0; i < 15; i++) {
            server.api.store.table("course_systems").put(new JSONObject(more.toString()).put("course_no", "X" + i));
        }
        HomeActivity home = screens.start(HomeActivity.class, new Intent());
        home.setCurrentTab(MainTab.LEARN.ordinal());
        StubServer.settle();
        LoadMoreListView list = (LoadMoreListView) home.findViewById(R.id.listView);
        // The first page shows 20 rows, leaving one for the next page.
        assertEquals(20, rows(list));
        // Drops whatever opening the home screen started, so each banner check reads only its own
        // Intent.
        shadowOf(home).clearNextStartedActivities();

        // The banner: each type opens its screen.
        ConvenientBanner<?> banner = (ConvenientBanner<?>) home.findViewById(R.id.convenientBanner);
        // The adapter count divided by 200 gives the number of banners.
        assertEquals(5, banner.getViewPager().getAdapter().getCount() / 200);
        Intent course = banner(home, banner, 0);
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("C2002", course.getStringExtra("courseNo"));
        // The discount extras arrive as strings: "99" and "1".
        assertEquals("99", course.getStringExtra("discount_fee"));
        assertEquals("1", course.getStringExtra("is_discount"));
        Intent theme = banner(home, banner, 1);
        assertEquals(CourseActivity.class.getName(), theme.getComponent().getClassName());
        // RequestParams.toString gives the query form of the params, here "theme_id=1".
        assertEquals("theme_id=1", ((SerializableRequestParams) theme.getSerializableExtra("params")).getParams().toString());
        Intent teacher = banner(home, banner, 2);
        assertEquals(TeacherProfileActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals("10001", teacher.getStringExtra("uid"));
        Intent page = banner(home, banner, 3);
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.api.url() + "files/learn_invite.html", page.getStringExtra("url"));
        Intent live = banner(home, banner, 4);
        // The live page's url gains from=android and the user's uid 20001 as a query.
        assertEquals(server.api.url() + "files/learn_live.html?from=android&uid=20001", live.getStringExtra("url"));

        // The category grid of the student's language: a category lists its teachers and courses.
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // The grid shows four categories for the student's language.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent category = Steps.started(home, TeacherAndCourseActivity.class);
        assertEquals("102", category.getStringExtra("courseId"));
        assertEquals("1", category.getStringExtra("lanId"));

        // The live strip: two live courses; one not bought opens its detail.
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.live_content_layout);
        assertEquals(2, strip.getChildCount());
        assertEquals("06-01 20:00 开播", ((TextView) strip.getChildAt(0).findViewById(R.id.txt_live_time)).getText().toString());
        strip.getChildAt(0).performClick();
        assertEquals("L1001", Steps.started(home, LiveDetailActivity.class).getStringExtra("course_no"));

        // The course list opens a course; scrolled to the end it loads the next page.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        // Position header count + 1 is the second course row; it is a teacher course and opens
        // CourseDetailsActivity.
        Intent teacherCourse = Steps.started(home, CourseDetailsActivity.class);
        assertEquals("C2001", teacherCourse.getStringExtra("courseNo"));
        assertEquals("0", teacherCourse.getStringExtra("is_discount"));
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).performClick();
        // The next row is a platform course and opens the platform detail instead.
        assertEquals("P1001", Steps.started(home, PlatformCourseDetailsActivity.class).getStringExtra("courseNo"));
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // With first visible row 0 and as many visible items as total items, the listener sees the
        // end of the list. The idle state that follows triggers the next page.
        scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubServer.settle();
        assertEquals(21, rows(list));
        // With all 21 rows loaded, the footer is GONE.
        assertEquals(View.GONE, list.footer.getVisibility());

        // Match, search, the discount card and the other-languages card.
        Steps.click(home, R.id.btn_match);
        Steps.started(home, TeacherMatchActivity.class);
        Steps.click(home, R.id.title_bar_search);
        MainSearchActivity search = screens.start(MainSearchActivity.class, Steps.started(home, MainSearchActivity.class));
        ((EditText) search.findViewById(R.id.edit_search)).setText("口语");
        Steps.click(search, R.id.btn_search);
        // The search for 口语 finds three courses.
        assertEquals(3, rows((ListView) search.findViewById(R.id.listView)));
        Steps.click(home, R.id.card_sale);
        CustomCourseActivity sale = screens.start(CustomCourseActivity.class, Steps.started(home, CustomCourseActivity.class));
        StubServer.settle();
        assertEquals("限时特价", ((TextView) sale.findViewById(R.id.title_bar_title)).getText().toString());
        // The discount card opens the 限时特价 list with three courses.
        assertEquals(3, rows((ListView) sale.findViewById(R.id.listView)));
        Steps.click(home, R.id.card_other);
        assertEquals("1", Steps.started(home, TeacherAndCourseActivity.class).getStringExtra("is_other_language"));
    }
}
