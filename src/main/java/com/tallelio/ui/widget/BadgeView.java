/*
 * Draws a count in a rounded red pill and attaches itself over another view. The constructor fixes
 * the text style, a 16 dp height, a minimum width and FrameLayout params pinned to the top right.
 * setTargetView places the badge in a FrameLayout beside the target, first wrapping the target in
 * a new frame when its parent is not a FrameLayout. setBadgeGravity and setBadgeMargin cast the
 * current params to FrameLayout.LayoutParams, so they rely on params of that kind.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count bubble laid over a target view (for example unread messages over an avatar).
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // A 16 dp minimum width with an 8 dp corner radius makes a single digit a circle. Longer
        // text stretches into a pill.
        setMinWidth(dp(16));
        setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE53935);
        background.setCornerRadius(dp(8));
        setBackgroundDrawable(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16),
                Gravity.RIGHT | Gravity.TOP));
    }

    /**
     * Puts the badge over target: target's place in its parent is taken by a frame holding the
     * target and the badge.
     */
    public void setTargetView(View target) {
        // Detaches from any previous target first, so passing null simply removes the badge.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A FrameLayout parent can stack the badge directly over the target.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else if (parent != null) {
            // The new frame takes the target's index and original params, so the parent lays it
            // out where the target was. Inside the frame, the target keeps only its width and
            // height.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            frame.addView(this);
            parent.addView(frame, index, params);
        }
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Margins in dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }

    /** Shows the count; more than 99 shows as "99+". */
    public void setBadgeCount(int count) {
        // For example, 120 shows as "99+". Zero and negative counts are shown as they are.
        setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private int dp(int dp) {
        // Converts dp to pixels using the screen density, then truncates: at density 1.5, 16 dp
        // becomes 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
