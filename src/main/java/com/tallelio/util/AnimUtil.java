/*
 * Starts a 300 ms slide on a view, which begins one full view height below its place and ends at
 * it.
 */
package com.tallelio.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * View animations.
 */
public class AnimUtil {

    /**
     * Slides the view up from below its place.
     */
    public static void slideToUp(View view) {
        // Y moves from 1 (one of the view's own heights down) to 0, and x stays put.
        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        slide.setDuration(300);
        view.startAnimation(slide);
    }
}
