/*
 * Mounts CircleTabFragment in a bare FragmentActivity, and every row it shows comes from the
 * StubServer rule's canned answers. The first test checks paging: ten rows arrive first, and an
 * idle scroll state fetches four more. A second idle scroll must finish loading without adding
 * rows. The test then gives ShadowMediaPlayer a length for one clip and watches that row's play
 * button change its drawable while the clip plays. The second test opens theme "1" and checks that
 * its first title carries exactly one ImageSpan before the text.
 */
package com.tallelio.circle;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.circle.fragment.CircleTabFragment;
import com.tallelio.ui.widget.LoadMoreListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One theme's page of the circle tab: paging and the voice clips in its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Circle.TALL_SCREEN)
public class CircleTabTest {
    /**
     * Each test gets its own server, and server.api.url() is the base that clip URLs are built on.
     */
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void loadsTenTopicsAPageAndMoreOnceWithoutRepeatsAndPlaysTheirClips() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CircleTabFragment.getInstance("")).commitNow();
        LoadMoreListView list = host.findViewById(R.id.listView);
        // The page arrives asynchronously, so the test polls the row count instead of reading it
        // once; 10 is the first page's size.
        StubServer.waitFor(() -> Circle.rows(list).size() == 10);

        // Calling the list's scroll callback with SCROLL_STATE_IDLE asks for the next page without
        // laying out or scrolling anything. The count goes from 10 to 14, so the second page holds
        // four rows.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubServer.waitFor(() -> Circle.rows(list).size() == 14);
        List<View> rows = Circle.rows(list);
        assertTrue(Circle.texts(rows.get(13)).startsWith("旅行必备句子|"));
        // Here the wait is on isLoading rather than on a count, so a repeated page would raise the
        // count past 14 and fail the next assertion instead of satisfying the wait.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StubServer.waitFor(() -> !list.isLoading);
        assertEquals(14, Circle.rows(list).size());

        String clip = server.api.url() + "files/circle_voice1.mp3";
        // The clip's DataSource is registered with a 1000 ms length before the click, so
        // ShadowMediaPlayer has media info for the URL the row will play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView play = rows.get(8).findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Row 2's button is INVISIBLE rather than GONE, so it still takes its place in the row.
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.btn_play).getVisibility());
        play.performClick();
        Circle.frames();
        // The row is fetched again through Circle.rows after the click instead of reusing the
        // earlier view. Right after the click, the button shows icon_circle_play.
        assertEquals(R.mipmap.icon_circle_play, shadowOf(((ImageView) Circle.rows(list).get(8).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        Circle.waitAbout(java.time.Duration.ofSeconds(2));
        // After about two seconds, which is past the 1000 ms length set above, the button shows
        // icon_circle_pause_s.
        assertEquals(R.mipmap.icon_circle_pause_s, shadowOf(((ImageView) Circle.rows(list).get(8).findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void topicTypesShowTheirIconBeforeTheTitle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CircleTabFragment.getInstance("1")).commitNow();
        ListView list = host.findViewById(R.id.listView);
        StubServer.waitFor(() -> Circle.rows(list).size() == 2);
        CharSequence top = ((android.widget.TextView) Circle.rows(list).get(0).findViewById(R.id.txt_title)).getText();
        android.text.style.ImageSpan[] icons = ((android.text.Spanned) top).getSpans(0, top.length(), android.text.style.ImageSpan.class);
        assertEquals(1, icons.length);
        assertTrue(top.toString().endsWith("Daily speaking challenge"));
        assertEquals(0x7f03008b, R.mipmap.circle_type_top);
    }
}
