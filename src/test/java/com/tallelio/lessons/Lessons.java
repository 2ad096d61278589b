/*
 * Test fixture for the lesson screens. It is a Screens rule whose setup logs the seeded student in
 * and gives every media source a fixed short length. It also has helpers that start the screen
 * another screen launched and that reach a list's data rows.
 */
package com.tallelio.lessons;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tallelio.Steps;
import com.tallelio.courses.Screens;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The lesson tests' student (stub/users.json 20001 小明, who has bought a course of teacher 10002
 * and learns with teacher 10001 Emma Wilson) and their screens: started as the system would and
 * taken down after the test, with the app's requests still under way left to finish.
 */
public class Lessons extends Screens {
    static final String STUDENT = "20001";
    static final String TEACHER = "10001";

    @Override
    protected void before() {
        Steps.login();
        // Every source the shadow player is asked about reports a length of 2000 ms and no
        // preparation delay, so playback needs no per-file media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Starts the screen that from started last, checked against the expected class. */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, Steps.started(from, expected));
    }

    /** The rows of a list, without its header and footer views. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping it makes counts and positions cover data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
