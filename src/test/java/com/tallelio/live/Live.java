/*
 * Static helpers shared by the live tests. They register media lengths for the shadow player and
 * run the main looper forward. They also find the live or playback page among the live lists
 * screen's fragments, read and tap list rows, and deliver room messages through the IM step as
 * another member. fromLiveList opens the list screen, switches page when needed and taps a named
 * row. It returns the intent the tap started, so each test starts the target screen itself, with
 * or without a controller.
 */
package com.tallelio.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.courses.Screens;
import com.tallelio.ui.adapter.LiveListActivity;
import com.tallelio.util.AppUtil;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * What the live tests share: the seeded student 20001 小明 (bought L2001, live now in room gg2001, and
 * L2002, over with two recordings; not L1001, which starts later), the recordings the player may
 * open, and the other side of the room.
 */
final class Live {
    static final String STUDENT = "20001";

    private Live() {
    }

    /** The media files the seeds point at, each lasting the given time. */
    static void media(StubServer server, int millis, String... files) {
        for (String file : files) {
            // Each file is keyed by its URL under the stub server's files path and given the
            // length passed in, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.api.url() + "files/" + file),
                    new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
    }

    static void advance(long millis) {
        // Runs the main-looper tasks due within the given time and moves the clock on, so delayed
        // tasks the screens post run without real waiting.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The list page of the given state ("1" live, "2" playback) inside the live lists screen. */
    static ListView page(FragmentActivity screen, String state) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their state argument. A fragment with no arguments or no
            // view yet throws here instead of being skipped.
            if (state.equals(fragment.getArguments().getString("state"))) {
                return (ListView) fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no page " + state);
    }

    static int rows(ListView list) {
        // Footer views are subtracted so that only course rows count; header views are not
        // subtracted.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row showing the course name and gives the screen it opens. */
    static Intent tap(Activity screen, ListView list, String courseName, Class<?> expected) {
        // Waits for the first rows, then matches by course name, so the tap does not depend on the
        // order in which the server returns rows.
        StubServer.waitFor(() -> rows(list) > 0);
        for (int i = 0; i < rows(list); i++) {
            if (courseName.equals(text(row(list, i), R.id.txt_course_name))) {
                // performItemClick with a null view and the position also used as the id runs the
                // list's item click listener as a tap would.
                list.performItemClick(null, i, i);
                // Returns only the launched intent, already checked against expected; the target
                // screen is not started here.
                return Steps.started(screen, expected);
            }
        }
        throw new AssertionError("no row " + courseName);
    }

    /** Opens the live lists and taps a course on the given page, as the home tab's "more" does. */
    static Intent fromLiveList(Screens screens, String state, String courseName, Class<?> expected) {
        LiveListActivity lists = screens.start(LiveListActivity.class, new Intent());
        if ("2".equals(state)) {
            ((android.support.v4.view.ViewPager) lists.findViewById(R.id.viewpager)).setCurrentItem(1);
            // The playback page is the pager's second item. Idling lets the page change settle
            // before page() searches the fragments for it.
            ShadowLooper.idleMainLooper();
        }
        return tap(lists, page(lists, state), courseName, expected);
    }

    /** Another member of the room sends a group message through the IM service, as the app does. */
    static void memberSends(String roomId, String uid, String name, int type, String content) {
        Steps.imSends(uid, name, roomId, type, "", System.currentTimeMillis(), content);
    }

    static void memberSays(String roomId, String uid, String name, String text) {
        // Type 1001 is the chat-message type, the same one the room tests look for among the
        // student's stored messages.
        memberSends(roomId, uid, name, 1001, AppUtil.buildTalkContent(text));
    }
}
