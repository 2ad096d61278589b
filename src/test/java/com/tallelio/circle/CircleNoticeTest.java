/*
 * Checks two list screens fed by the stub server after sign-in. The first is the notice screen,
 * whose comments and likes pages sit in a ViewPager switched by a RadioGroup. The second is
 * FriendCircleActivity, which lists one uid's topics. Rows are compared as "|"-joined text, and
 * taps are checked by the Intent they start.
 */
package com.tallelio.circle;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.FriendCircleActivity;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.CircleNoticeActivity;
import com.tallelio.ui.circle.fragment.CircleCommentFragment;
import com.tallelio.ui.circle.fragment.CircleLikeFragment;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;
import com.tallelio.ui.widget.SoundMessageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices on my topics, and one person's topics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Circle.TALL_SCREEN)
public class CircleNoticeTest {
    @Rule
    public StubServer server = new StubServer();

    @Before
    public void signIn() {
        Steps.login();
    }

    @Test
    public void commentsAndLikesOnMyTopicsListAndOpenTheirTopic() throws Exception {
        CircleNoticeActivity notices = Robolectric.buildActivity(CircleNoticeActivity.class).setup().get();
        ListView comments = list(notices, CircleCommentFragment.class);
        // Five comments on the signed-in user's topics; each row ends with the title of its topic.
        StubServer.waitFor(() -> Circle.rows(comments).size() == 5);
        List<View> rows = Circle.rows(comments);
        assertEquals("Lily|2024-05-20 11:00:00|I miss London coffee so much.|伦敦第一周|", Circle.texts(rows.get(0)));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.sound_message_view).getVisibility());
        assertTrue(Circle.texts(rows.get(3)).startsWith("Emma Wilson|2024-05-19 21:30:00|Nice rhythm!"));
        assertTrue(Circle.texts(rows.get(3)).endsWith("|Daily speaking challenge|"));

        // Row 3 is Emma's comment on "Daily speaking challenge"; opening it passes that topic's
        // JSON, with topic_id "2", as "data".
        comments.performItemClick(rows.get(3), 3, 3);
        Intent detail = next(notices);
        assertEquals(CircleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", new JSONObject(detail.getStringExtra("data")).optString("topic_id"));

        String clip = server.api.url() + "files/circle_voice1.mp3";
        // ShadowMediaPlayer needs media info registered for a data source before it can play it:
        // 3000 ms long with a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 500));
        rows.get(1).findViewById(R.id.sound_message_view).performClick();
        RadioGroup tabs = notices.findViewById(R.id.tabGroup);
        // Switching to the likes tab while the clip plays moves the pager to page 1. After a
        // second the shared player is not playing.
        tabs.check(tabs.getChildAt(1).getId());
        Circle.waitAbout(Duration.ofSeconds(1));
        assertFalse(SoundMessageView.getPlayer().isPlaying());
        assertEquals(1, ((ViewPager) notices.findViewById(R.id.viewpager)).getCurrentItem());
        ListView likes = list(notices, CircleLikeFragment.class);
        // Three likes on the user's topics, each row naming the topic.
        StubServer.waitFor(() -> Circle.rows(likes).size() == 3);
        assertEquals("Lily|2024-05-20 11:05:00|赞了你的话题|伦敦第一周|", Circle.texts(Circle.rows(likes).get(0)));
        assertEquals("李娜|2024-05-19 08:01:00|赞了你的话题|雅思口语 Part 2 练习|", Circle.texts(Circle.rows(likes).get(2)));
    }

    @Test
    public void aPersonsTopicsListWithACountAndOnlyTheOwnerMayPublish() throws Exception {
        FriendCircleActivity mine = open(Circle.ME, "小明");
        ListView list = mine.findViewById(R.id.quanzilistView);
        // The signed-in user's own list: three topics and the count "3篇内容".
        StubServer.waitFor(() -> Circle.rows(list).size() == 3);
        assertEquals("3篇内容", CircleDetailTest.text(mine.getWindow().getDecorView(), R.id.txt_topic_count));
        assertTrue(Circle.texts(Circle.rows(list).get(0)).startsWith("伦敦第一周|终于到了伦敦"));

        // Row 1 opens topic "5"; the title bar's right button opens the publish screen.
        Circle.rows(list).get(1).performClick();
        Intent detail = next(mine);
        assertEquals("5", new JSONObject(detail.getStringExtra("data")).optString("topic_id"));
        mine.findViewById(R.id.title_bar_right_imageview).performClick();
        assertEquals(NewCirclePublishActivity.class.getName(), next(mine).getComponent().getClassName());

        FriendCircleActivity emma = open("10001", "Emma Wilson");
        StubServer.waitFor(() -> Circle.rows(emma.findViewById(R.id.quanzilistView)).size() == 2);
        // On another user's list, the publish button is GONE.
        assertEquals(View.GONE, emma.findViewById(R.id.title_bar_right_imageview).getVisibility());
    }

    /**
     * Builds the person's list screen from uid, username and an empty head extra.
     */
    private static FriendCircleActivity open(String uid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class)
                .putExtra("uid", uid).putExtra("username", name).putExtra("head", "");
        return Robolectric.buildActivity(FriendCircleActivity.class, intent).setup().get();
    }

    /**
     * Returns the list of the attached support fragment of the given class; fails if that page is
     * not among the attached fragments.
     */
    private static ListView list(CircleNoticeActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static Intent next(android.app.Activity activity) {
        final Intent[] started = new Intent[1];
        // Polls until a start is recorded, since it may follow an asynchronous answer. The
        // assignment keeps the Intent, because getNextStartedActivity removes it from the queue.
        StubServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
