/*
 * A JUnit rule built on the courses Screens: before each test it sets student 20001, pauses the
 * choreographer and mounts external storage. It also provides helpers that tap, answer dialogs,
 * drag and read text on screens. Because frames are paused, every drawing step comes from moving
 * the main looper's clock: frame moves it 16 ms, and await moves it 10 ms at a time while sleeping
 * so the stub server's thread can answer. Reads of the server's store lock the same object the
 * server answers under.
 */
package com.tallelio.translation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.MainTab;
import com.tallelio.ui.activity.HomeActivity;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs the student 20001 in, starts screens the way the system would and takes them down after
 * the test (so none stays on the event bus or keeps its timer running into the next test).
 * WaitCallActivity's wave repeats for ever, so frames are drawn only as the clock moves: await
 * moves it a little at a time while the server answers.
 */
public class Screens extends com.tallelio.courses.Screens {
    /**
     * Runs before each test. A paused choreographer draws only when the clock is moved, and the
     * mounted storage state lets screens that write files find external storage.
     */
    @Override
    protected void before() {
        AppContext.set("user.uid", "20001");
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Moves the clock on by one frame, drawing what waits for it. */
    public static void frame() {
        // 16 ms is about one frame at 60 frames a second.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /**
     * A tap after a frame: with frames paused, the binders take taps again only once one is drawn
     * after the last tap.
     */
    public static void click(View view) {
        // The frame comes first because, with frames paused, a tap is accepted only after a frame
        // has been drawn since the last one.
        frame();
        Steps.click(view);
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The screen the activity started last for a result. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from) {
        // Takes the start from the for-result queue and also pops it from the plain
        // started-activities queue. Later peeks then see only starts made after it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        return started;
    }

    /** A row of the server's state, read under the lock the server answers under. */
    public static JSONObject find(StubServer server, String table, String field, String value) {
        // The server answers on its own thread, so reads lock the store it writes under.
        synchronized (server.api.store) {
            return server.api.store.find(table, field, value);
        }
    }

    /** The student's translation orders on the server, oldest first (two are seeded). */
    public static List<JSONObject> orders(StubServer server) {
        synchronized (server.api.store) {
            return server.api.store.where("translations", "student_uid", "20001");
        }
    }

    public static JSONObject newestOrder(StubServer server) {
        // Throws IndexOutOfBoundsException if the student has no orders.
        List<JSONObject> orders = orders(server);
        return orders.get(orders.size() - 1);
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void await(Callable<Boolean> condition) {
        // A 15-second real-time deadline. Each round moves the looper clock 10 ms and sleeps 10 ms
        // of real time, so both scheduled UI work and server replies can make progress.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrows a timeout or a failed assertion inside the condition unchanged, and wraps
            // other exceptions from the condition as unchecked.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Runs whatever is due at the current time once the condition holds, without moving the
        // clock further.
        ShadowLooper.idleMainLooper();
    }

    @Override
    public <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        // Draws one frame after the parent builds the screen, so its first layout and pending
        // frame work happen before the test uses it.
        ActivityController<T> controller = super.controller(screen, intent);
        frame();
        return controller;
    }

    /** The home screen the launcher leads to, turned to its translate tab. */
    public HomeActivity translateTab() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(MainTab.TRANSLATE.ordinal());
        // A frame after switching tabs lets the translate tab's views be drawn.
        frame();
        // The home screen's own requests (the red packet's wait dialog among them) end first.
        StubServer.settle();
        return home;
    }

    public static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The dialog showing now, checked by its message, and one of its buttons pressed. */
    public static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the message of the latest dialog before pressing the button, so the wrong dialog
        // fails the test.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // A frame after the press lets the next tap be accepted.
        frame();
    }

    public static void confirm(String message) {
        answer(message, DialogInterface.BUTTON_POSITIVE);
    }

    /** Drags a view by dy pixels, as a finger would. */
    public static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        // Down at the view's centre, a move by dy 50 ms later and an up 100 ms later, all sharing
        // one down time, as one gesture.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
