/*
 * Draws a vertical wheel of strings around the selected index, using offset as the current drag
 * distance. Dragging adds to offset and moves selected by one item whenever offset passes half an
 * item height, so selected always names the string nearest the centre. Releasing clears offset,
 * snapping that string to the middle. onDraw draws up to three strings on each side, shrinking and
 * fading them with their distance from the centre.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings: the chosen one in the middle, two neighbours above and below it, smaller and
 * fainter. Dragging up or down turns the wheel; on release it settles on the string in the middle.
 */
public class PickerView extends View {
    /**
     * Number of strings shown on each side of the middle. The natural height fits 2*SHOWN+1 items.
     */
    private static final int SHOWN = 2;

    private List<String> data = new ArrayList<String>();
    private int selected;
    /** How far the wheel is dragged from the selected string's place, downwards positive. */
    private float offset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float itemHeight;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = 18 * density;
        itemHeight = 36 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
    }

    public void setData(List<String> data) {
        // Resets to the first string. With an empty list nothing is drawn and getSelected returns
        // an empty string.
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Puts the given string in the middle; one that is not in the list changes nothing. */
    public void setSelected(String name) {
        int index = data.indexOf(name);
        if (index >= 0) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public String getSelected() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five items of 36 dp give 180 dp, unless the parent fixes the height.
        int height = resolveSize((int) (itemHeight * (SHOWN * 2 + 1)), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // One extra item is drawn on each side so that strings entering from the edges appear
        // during a drag.
        for (int i = -SHOWN - 1; i <= SHOWN + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // distance is 0 at the centre and 1 at three items away, where size falls to 60% and
            // alpha to 20%. One item away gives 1/3: about 15.6 dp text at alpha 187.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SHOWN + 1)));
            paint.setTextSize(textSize * (1 - 0.4f * distance));
            paint.setAlpha((int) (255 * (1 - 0.8f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down past half an item moves to the previous string and removes one
                // item from offset. With 36 px items, offset 20 becomes -16. The loop stops at the
                // first string.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // At either end of the list, the wheel cannot be dragged more than half an item.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps back with no animation.
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
