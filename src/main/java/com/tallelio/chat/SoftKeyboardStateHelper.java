/*
 * Registers itself on the root view's tree as soon as it is built, and checks the visible window
 * frame on every layout pass. A transition is reported only when it changes the stored opened
 * flag, so repeated layouts with the keyboard still up do not fire again. Listeners get the
 * covered height in pixels.
 */
package com.tallelio.chat;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a window's root view and tells its listeners when the soft keyboard opens (the visible
 * part of the window shrinks by more than a quarter of the screen) or closes again.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<SoftKeyboardStateListener>();
    private final View rootView;
    /**
     * Starts false, so a keyboard that is already up is reported as opened on the first layout
     * pass.
     */
    private boolean opened;

    public SoftKeyboardStateHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        // Height below the visible frame: with a 1920 px root and a visible bottom of 1100,
        // covered is 820, which exceeds 480, so the keyboard counts as open with 820 px.
        int covered = screenHeight - visible.bottom;
        // A zero height means no layout has happened yet, and the check is skipped.
        if (!opened && screenHeight > 0 && covered > screenHeight / 4) {
            opened = true;
            // The loop runs over a copy, so a listener may add or remove listeners during the
            // callback without breaking the iteration.
            for (SoftKeyboardStateListener l : new ArrayList<SoftKeyboardStateListener>(listeners)) {
                l.onSoftKeyboardOpened(covered);
            }
        } else if (opened && covered <= screenHeight / 4) {
            opened = false;
            for (SoftKeyboardStateListener l : new ArrayList<SoftKeyboardStateListener>(listeners)) {
                l.onSoftKeyboardClosed();
            }
        }
    }

    public boolean isSoftKeyboardOpened() {
        return opened;
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }
}
