/*
 * Builds HomeActivity with Robolectric against the stub server. It checks the tab host, the four
 * pages nested in the home tab's MainHomeFragment, and the signed-in start: local user row, red
 * packet dialog, IM connection and push token upload. It also checks that the video moves between
 * its page and a window-wide slot on rotation. page() finds a home page among MainHomeFragment's
 * child fragments by class, and list() takes that page's RecyclerView. Some assertions read static
 * AppContext fields that the pages set while loading.
 */
package com.tallelio.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.UserModel;
import com.tallelio.ui.MainTab;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.home.fragment.HomeFourFragment;
import com.tallelio.ui.home.fragment.HomeOneFragment;
import com.tallelio.ui.home.fragment.HomeThreeFragment;
import com.tallelio.ui.home.fragment.HomeTwoFragment;
import com.tallelio.ui.home.fragment.MainHomeFragment;
import com.tallelio.ui.widget.RedPackageDialog;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: its tabs, the home tab's pages, and what it does for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Uses the child fragment manager because the pages are nested in MainHomeFragment; returns
     * the first fragment of the class, and a missing page fails the test with an AssertionError.
     */
    private static <T extends Fragment> T page(MainHomeFragment home, Class<T> type) {
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Used for pages two to four, whose lists share the recyclerView id; the page's view must
     * already be created.
     */
    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void theSixTabsShowTheirScreens() {
        Steps.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentTabHost host = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(MainTab.values().length, host.getTabWidget().getTabCount());
        assertEquals("圈子", ((TextView) host.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_title)).getText());
        // Every MainTab entry is selected in turn, and the fragment under the host's current tag
        // must be of the class that entry names and visible.
        for (int i = 0; i < MainTab.values().length; i++) {
            home.setCurrentTab(i);
            // The main looper is idled so work posted by the tab switch runs before the shown
            // fragment is read.
            ShadowLooper.shadowMainLooper().idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
            assertTrue(MainTab.values()[i].getClz().isInstance(shown));
            assertTrue(shown.isVisible());
        }
    }

    @Test
    public void theHomeTabsPagesShowTheServersCoursesAndRefresh() {
        // No login happens first in this test, unlike the signed-in ones.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MainHomeFragment main = (MainHomeFragment) home.getSupportFragmentManager().findFragmentByTag("首页");

        // Page one: the featured class on air, the live classes and the recordings by theme.
        View one = page(main, HomeOneFragment.class).getView();
        // Page one counts as loaded when the live grid holds three cells; the featured name and
        // the single themed recording row are checked after that.
        StubServer.waitFor(() -> ((GridLayout) one.findViewById(R.id.grid_live)).getChildCount() == 3);
        assertEquals("职场英语公开课", ((TextView) one.findViewById(R.id.play_course_name)).getText());
        LinearLayout records = (LinearLayout) one.findViewById(R.id.record_list);
        assertEquals(1, records.getChildCount());
        assertEquals("英语语法", ((TextView) records.getChildAt(0).findViewById(R.id.txt_teacher)).getText());

        // Pages two to four: the recommended courses, each list under its header.
        StubServer.waitFor(() -> list(page(main, HomeTwoFragment.class)).getAdapter().getItemCount() == 2);
        // Loading page two's list also sets the static AppContext.TEACHING_RANGE_ID to 101, and
        // page three sets TEACHING_RANGE_IDS to the comma list 103,104.
        assertEquals("101", AppContext.TEACHING_RANGE_ID);
        StubServer.waitFor(() -> list(page(main, HomeThreeFragment.class)).getAdapter().getItemCount() == 3);
        assertEquals("103,104", AppContext.TEACHING_RANGE_IDS);
        StubServer.waitFor(() -> list(page(main, HomeFourFragment.class)).getAdapter().getItemCount() == 2);

        // Page two is current: its course opens the course's detail.
        ((android.support.v4.view.ViewPager) main.getView().findViewById(R.id.home_pager)).setCurrentItem(1);
        // Selecting pager item 1 records "two" in the static AppContext.PAGERINDEX.
        assertEquals("two", AppContext.PAGERINDEX);
        RecyclerView two = list(page(main, HomeTwoFragment.class));
        // Nothing has laid the RecyclerView out in the test, and view holders only exist after
        // layout, so it is measured and laid out at 720×1280 first; otherwise
        // findViewHolderForAdapterPosition returns null.
        two.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        two.layout(0, 0, 720, 1280);
        // The item at adapter position 1 must start CourseDetailsActivity with courseNo C1001.
        two.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1001", detail.getStringExtra("courseNo"));

        // Pull to refresh reloads the page shown and stops when it is answered.
        android.support.v4.widget.SwipeRefreshLayout refresh =
                (android.support.v4.widget.SwipeRefreshLayout) main.getView().findViewById(R.id.home_refresh);
        // Calling onRefresh directly does not show the spinner, so it is turned on by hand first;
        // the test then holds until the answer turns it off.
        refresh.setRefreshing(true);
        main.onRefresh();
        StubServer.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void aSignedInUserIsSavedAndGetsTheRedPacketOnce() {
        Steps.login();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // ActiveAndroid's Select reads the local table; the row for uid 20001 appears once the
        // signed-in user has been saved.
        StubServer.waitFor(() -> new Select().from(UserModel.class).where("userid = ?", "20001").executeSingle() != null);
        Dialog packet = redPacket();
        assertNotNull(packet);
        // The fee text is filled in after the dialog appears, so the test holds until it is
        // non-empty before comparing it with ￥20.
        StubServer.waitFor(() -> ((TextView) packet.findViewById(R.id.txt_fee)).getText().length() > 0);
        assertEquals("￥20", ((TextView) packet.findViewById(R.id.txt_fee)).getText().toString());
        packet.findViewById(R.id.shut_down).performClick();
        assertFalse(packet.isShowing());

        // common/init's answer signed the IM in.
        StubServer.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);

        // Push registered, the token went to the server; a second registration is taken as well.
        StubServer.waitFor(() -> !AppContext.pushToken.isEmpty());
        // setPushToken is called again by hand to cover a second registration; the looper is idled
        // so its posted work runs, then the users row holding that token is looked up.
        controller.get().setPushToken();
        ShadowLooper.shadowMainLooper().idle();
        StubServer.waitFor(() -> server.api.store.find("users", "push_token", AppContext.pushToken) != null);

        // Back to the screen: no second red packet.
        controller.pause().stop().restart().resume();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(packet, redPacket());
    }

    /** The red packet dialog shown last, if any. */
    private static Dialog redPacket() {
        // Goes through every dialog shown so far and keeps the last RedPackageDialog, so a second
        // packet would replace the first in the result; returns null when none was shown.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RedPackageDialog) {
                found = dialog;
            }
        }
        return found;
    }

    @Test
    public void theHomeVideoGoesFullScreenAndBack() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        MainHomeFragment main = (MainHomeFragment) home.getSupportFragmentManager().findFragmentByTag("首页");
        View one = page(main, HomeOneFragment.class).getView();
        View player = one.findViewById(R.id.playview);
        View fragmentSlot = one.findViewById(R.id.video_parent);
        // The same id is looked up twice: inside the page's view it gives the slot in the
        // fragment, and from the window's decor view it gives the first match in the whole tree,
        // the slot the full-screen player moves into.
        View screenSlot = home.getWindow().getDecorView().findViewById(R.id.video_parent);

        player.findViewById(R.id.btn_full).performClick();
        // The full button only requests landscape; Robolectric does not rotate by itself, so the
        // qualifiers are switched and a configuration change is delivered before the player is
        // expected to move.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(home.getResources().getConfiguration());
        // Compared by identity: the same player view must have been moved, not a new one created.
        assertTrue(player.getParent() == screenSlot);

        player.findViewById(R.id.btn_min).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(home.getResources().getConfiguration());
        // Back in portrait, the player must sit again in the slot inside the page.
        assertTrue(player.getParent() == fragmentSlot);
    }
}
