package com.tallelio.lessons;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tallelio.AppContext;
import com.tallelio.StubServer;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.bean.LoginUser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson tests' student (stub/users.json 20001 小明, who has bought a course of teacher 10002
 * and learns with teacher 10001 Emma Wilson) and their screens: started as the system would and
 * taken down after the test, with the app's requests still under way left to finish.
 */
public class Lessons extends ExternalResource {
    static final String STUDENT = "20001";
    static final String TEACHER = "10001";

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() {
        LoginUser user = new LoginUser();
        user.setUid(STUDENT);
        user.setName("小明");
        user.setAvatar("");
        user.setPassword("");
        AppContext.getInstance().saveUserInfo(user);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    public <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller;
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** Starts the screen that from started last, checked against the expected class. */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, started(from, expected));
    }

    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The rows of a list, without its header and footer views. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    protected void after() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        StubServer.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
