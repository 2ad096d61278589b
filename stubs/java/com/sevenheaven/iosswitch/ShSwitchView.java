/* Stand-in for ShSwitchView (not served): a toggle drawn as a rounded track with a white round knob, green
 * track and knob on the right when on, grey track and knob on the left when off. A click flips it and tells
 * the listener; setOn only sets the state (moving the knob over 200 ms when asked to animate). */
package com.sevenheaven.iosswitch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private static final int ON_COLOR = Color.rgb(76, 217, 100);
    private static final int OFF_COLOR = Color.rgb(220, 220, 220);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    /** Knob place: 0 left (off) to 1 right (on). */
    private float knob;
    private ValueAnimator animator;
    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on, boolean animate) {
        this.on = on;
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(knob, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knob = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knob = target;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        setOn(!on, true);
        if (listener != null) {
            listener.onSwitchStateChange(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        track.set(left, top, left + w, top + h);
        paint.setColor(on ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = h * 0.08f;
        float knobRadius = radius - inset;
        float cx = left + radius + knob * (w - 2 * radius);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
