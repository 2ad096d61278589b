/*
 * Singleton registry of live screens in creation order, used to finish one screen, every screen of
 * one class, or all of them, newest first. Every call goes to the same instance.
 */
package com.tallelio;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens. BaseActivity registers each of its screens when created and removes
 * it when destroyed.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes the screen, registered or not.
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        // A screen that is already finishing is not told to finish again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Loops over a copy, because finishActivity removes entries from the stack during the
        // loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        // Each pass removes the top screen, so the loop ends once the stack is empty.
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.peek());
        }
    }
}
