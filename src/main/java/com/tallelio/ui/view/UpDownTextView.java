/*
 * Rolls through a list of strings in a two-child TextSwitcher, showing one at a time. setTextList
 * shows the first string at once without animation. startAutoScroll posts a task on the view's
 * handler that, every INTERVAL ms, advances the index cyclically, writes that string into the
 * hidden child and slides it in. stopAutoScroll removes the task. The list is held by reference as
 * passed in.
 */
package com.tallelio.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * Tips that roll upwards: one line at a time; while scrolling is on, the next one slides in from
 * below every few seconds, round and round.
 */
public class UpDownTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private static final long INTERVAL = 3000;

    private ArrayList<String> list = new ArrayList<String>();
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // An empty list keeps the task alive without switching, so strings set later start
            // rolling on the next tick.
            if (!list.isEmpty()) {
                // The modulo wraps the index: with three strings it goes 0, 1, 2, 0.
                index = (index + 1) % list.size();
                // Written into the view that is not shown: getNextView reads a field that
                // Robolectric's ViewAnimator leaves at 0, so setText would write into the shown one.
                ((TextView) getChildAt(1 - getDisplayedChild())).setText(list.get(index));
                showNext();
            }
            // The task reposts itself, so scrolling continues until stopAutoScroll removes it.
            postDelayed(this, INTERVAL);
        }
    };

    public UpDownTextView(Context context) {
        this(context, null);
    }

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextSwitcher calls makeView to build its two children, so the factory must be set before
        // any text is shown.
        setFactory(this);
        // Offsets are fractions of the view's own height. The new line enters from one height
        // below and the old one leaves to one height above, each in 500 ms.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        return textView;
    }

    public void setTextList(ArrayList<String> list) {
        this.list = list;
        index = 0;
        // setCurrentText changes the shown child without animation. Resetting index to 0 makes the
        // next tick move to the second string.
        setCurrentText(list.isEmpty() ? "" : list.get(0));
    }

    public void startAutoScroll() {
        // Removing the task first leaves exactly one pending task, however often this is called.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }
}
