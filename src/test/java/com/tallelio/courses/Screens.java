/*
 * Builds screens through Robolectric and records each controller so after() can take them down.
 * controller() runs setup(), that is create through resume, before returning, and start() does the
 * same but hands back the activity itself.
 */
package com.tallelio.courses;

import android.app.Activity;
import android.content.Intent;

import com.tallelio.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts screens the way the system would and takes them down after the test, once the requests
 * still under way are answered, so no screen stays registered on the event bus and no answer lands
 * in the next test.
 */
public class Screens extends ExternalResource {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    public <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller;
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    @Override
    protected void after() {
        // Pending answers are settled first, so none reaches a destroyed screen; controllers the
        // test already destroyed are skipped.
        StubServer.settle();
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
