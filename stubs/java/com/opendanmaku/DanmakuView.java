/* Stand-in for OpenDanmaku's DanmakuView (not served): while shown, draws the added comments in lanes from
 * the top and moves them right to left (about 100 dp a second), dropping each once it has left on the left.
 * It starts hidden; hide() clears the comments on screen, and comments added while hidden are dropped. */
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {

    private static final long FRAME_MS = 16;

    private final List<DanmakuItem> items = new ArrayList<DanmakuItem>();
    private boolean shown;
    private int nextLane;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            float step = 100 * getResources().getDisplayMetrics().density * FRAME_MS / 1000f;
            Iterator<DanmakuItem> it = items.iterator();
            while (it.hasNext()) {
                DanmakuItem item = it.next();
                item.x -= step;
                if (item.x + item.getWidth() < 0) {
                    it.remove();
                }
            }
            invalidate();
            if (shown && !items.isEmpty()) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        restartFrames();
    }

    public void hide() {
        shown = false;
        removeCallbacks(frame);
        items.clear();
        setVisibility(INVISIBLE);
    }

    public void addItem(DanmakuItem item) {
        if (!shown) {
            return;
        }
        int lanes = Math.max(1, getHeight() / Math.max(1, item.getHeight()));
        item.y = (nextLane % lanes) * item.getHeight();
        nextLane = (nextLane + 1) % lanes;
        items.add(item);
        restartFrames();
    }

    private void restartFrames() {
        removeCallbacks(frame);
        if (shown && !items.isEmpty()) {
            postDelayed(frame, FRAME_MS);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) {
            return;
        }
        for (DanmakuItem item : items) {
            item.draw(canvas);
        }
    }
}
