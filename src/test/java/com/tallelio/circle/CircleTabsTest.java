/*
 * Tests the circle tab's MainCircleFragment, first in a bare FragmentActivity after Steps.login
 * and then inside HomeActivity with no login. tabs() reads the theme titles from the
 * ScrollTabBar's tab_container, and page() reaches the current page's list through the pager
 * adapter. The first test switches pages by clicking a tab and edits the themes in
 * EditCircleCategoryActivity. It then expects the bar to be rebuilt after a pause and resume, and
 * checks that publishing starts NewCirclePublishActivity. The second test checks that publishing
 * while logged out returns HomeActivity to tab 0 and starts LoginActivity.
 */
package com.tallelio.circle;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.circle.EditCircleCategoryActivity;
import com.tallelio.ui.circle.v195.MainCircleFragment;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;
import com.tallelio.ui.widget.scrollTabBar.ScrollTabBar;
import com.wefika.flowlayout.FlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circle tab (v195 MainCircleFragment): theme tabs, editing them, publishing. Out of the build
 * (pom testExcludes) with the fragment until HomeActivity builds and MainTab holds the circle as tab 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Circle.TALL_SCREEN)
public class CircleTabsTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void showsAllAndJoinedThemesPagesAndEditsTheThemes() {
        Steps.login();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainCircleFragment()).commitNow();
        ScrollTabBar bar = host.get().findViewById(R.id.tabbar);
        // Seven tabs: 全部 followed by the six joined themes.
        StubServer.waitFor(() -> bar.getTabCount() == 7);
        assertEquals("全部|口语练习|英语学习|日语学习|韩语学习|留学生活|考试备考|", tabs(bar));
        ViewPager pager = host.get().findViewById(R.id.tab_scroll);
        StubServer.waitFor(() -> Circle.rows(page(pager)).size() == 10);

        ((ViewGroup) bar.findViewById(R.id.tab_container)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        StubServer.waitFor(() -> Circle.rows(page(pager)).size() == 2);
        // page(pager) is called again on every poll, so after the tab click it follows the new
        // current item.
        assertEquals(true, Circle.texts(Circle.rows(page(pager)).get(0)).contains("How do you remember phrasal verbs?"));

        bar.findViewById(R.id.btn_add).performClick();
        // The add button only starts an Intent, so the editor is built from that same Intent and
        // receives its extras.
        Intent edit = shadowOf(host.get()).getNextStartedActivity();
        EditCircleCategoryActivity editor = Robolectric.buildActivity(EditCircleCategoryActivity.class, edit).setup().get();
        FlowLayout mine = editor.findViewById(R.id.removeLayout);
        FlowLayout others = editor.findViewById(R.id.addLayout);
        // removeLayout holds the six joined themes, one for each tab after 全部.
        assertEquals(6, mine.getChildCount());
        others.getChildAt(1).performClick();
        // Child 1 of the other themes is added, and child 0 of the joined themes is removed. In
        // the expected bar, 口语练习 disappears and 文化交流 is appended at the end.
        mine.getChildAt(0).performClick();
        editor.finish();
        // The test relies on the host's pause and resume, not on the editor finishing, to make the
        // fragment show the edited themes.
        host.pause().resume();
        Circle.frames();
        assertEquals("全部|英语学习|日语学习|韩语学习|留学生活|考试备考|文化交流|", tabs(bar));

        host.get().findViewById(R.id.btn_circle_publish).performClick();
        assertEquals(NewCirclePublishActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutPublishGoesBackToTabZeroAndToLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab 1 is the circle. Circle.frames() runs before the fragment is looked up by the
        // current tab tag.
        home.setCurrentTab(1);
        Circle.frames();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        Fragment circle = home.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        assertTrue(circle instanceof MainCircleFragment);
        circle.getView().findViewById(R.id.btn_circle_publish).performClick();
        assertEquals(0, tabs.getCurrentTab());
        boolean login = false;
        // Every queued Intent is drained, because more than one screen may start. The check passes
        // if any of them targets LoginActivity, in whatever order they came.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            login |= i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(login);
    }

    /**
     * Each title is followed by '|', so seven tabs give seven separators and an empty bar gives
     * "".
     */
    private static String tabs(ScrollTabBar bar) {
        ViewGroup container = bar.findViewById(R.id.tab_container);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            sb.append(((TextView) container.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }

    /** The list of the page the pager is on (its scrolling is not drawn here, so by position). */
    private static ListView page(ViewPager pager) {
        // The page is taken from the adapter's item at the current position rather than from the
        // view on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.listView);
    }
}
