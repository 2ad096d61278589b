/*
 * Popup that wraps the caller's menu view between two arrow views in a vertical container.
 * showAsPointer first measures the container and uses the anchor's window position to choose above
 * or below. It then hides the arrow on the far side, measures again and places the popup centred
 * on the anchor, kept within the screen edges. Finally it shifts the visible arrow so it points at
 * the anchor's centre. setContentView must run before showAsPointer, since only it builds the
 * container. userData is only stored and returned.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tallelio.util.TDevice;

/**
 * A popup menu with a small arrow pointing at the view it was opened on: shown above the anchor,
 * or below it when there is no room above. Taps outside close it. It carries one user-data object
 * for its buttons, e.g. the message that was long-pressed.
 */
public class PointerPopupWindow extends PopupWindow {

    private static final int ARROW_COLOR = 0xE6333333;

    private final LinearLayout container;
    private final Arrow arrowAbove;
    private final Arrow arrowBelow;
    private Object userData;

    public PointerPopupWindow(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        arrowAbove = new Arrow(context, true);
        arrowBelow = new Arrow(context, false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here transparent, is set together with outside-touchable so that
        // taps outside close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** The menu; it is shown between the two arrows, only one of which is visible at a time. */
    @Override
    public void setContentView(View content) {
        container.removeAllViews();
        // Each arrow is 16 by 8 dp, twice as wide as it is tall.
        int size = (int) TDevice.dpToPixel(8);
        // removeAllViews lets a second call replace the previous menu instead of stacking it.
        container.addView(arrowAbove, new LinearLayout.LayoutParams(size * 2, size));
        container.addView(content);
        container.addView(arrowBelow, new LinearLayout.LayoutParams(size * 2, size));
        super.setContentView(container);
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    /** Opens the menu centred on the anchor, with the arrow at the anchor's middle. */
    public void showAsPointer(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int screenWidth = (int) TDevice.getScreenWidth();
        // Width is capped at the screen width and height is left unbounded, to get the natural
        // size.
        container.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();
        // Room above is judged from the anchor's top in window coordinates. An anchor at y 300
        // fits a 250 px menu above it; one at y 100 does not.
        boolean above = location[1] >= height;
        arrowAbove.setVisibility(above ? View.GONE : View.VISIBLE);
        arrowBelow.setVisibility(above ? View.VISIBLE : View.GONE);
        // Hiding an arrow changes the height, so the height is re-read. The width from the first
        // pass is still used for placement.
        container.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
        height = container.getMeasuredHeight();

        int center = location[0] + anchor.getWidth() / 2;
        // Centred on the anchor, then clamped to the screen. With a 1080 px screen, a 400 px menu
        // and an anchor centre at 1000, 800 is clamped to 680.
        int x = Math.max(0, Math.min(center - width / 2, screenWidth - width));
        // Above, the menu's bottom meets the anchor's top. Below, it starts at the anchor's
        // bottom.
        int y = above ? location[1] - height : location[1] + anchor.getHeight();
        Arrow arrow = above ? arrowBelow : arrowAbove;
        ((LinearLayout.LayoutParams) arrow.getLayoutParams()).leftMargin =
                Math.max(0, Math.min(center - x, width) - arrow.getLayoutParams().width / 2);
        // With NO_GRAVITY, x and y are offsets from the window's top left.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /** The triangle that points up (drawn over the menu) or down (under it). */
    private static class Arrow extends View {
        private final boolean up;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Arrow(Context context, boolean up) {
            super(context);
            this.up = up;
            paint.setColor(ARROW_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The triangle fills the view's width, with its tip at the middle of the top edge (up)
            // or of the bottom edge (down).
            Path path = new Path();
            int w = getWidth();
            int h = getHeight();
            if (up) {
                path.moveTo(0, h);
                path.lineTo(w / 2f, 0);
                path.lineTo(w, h);
            } else {
                path.moveTo(0, 0);
                path.lineTo(w / 2f, h);
                path.lineTo(w, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
