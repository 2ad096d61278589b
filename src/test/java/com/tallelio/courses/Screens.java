package com.tallelio.courses;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens the way the system would and takes them down after the test, so no screen stays
 * registered on the event bus into the next test.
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

    /** The screen the activity started last, checked against the expected class. */
    public static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
