/* Stand-in for OpenDanmaku's DanmakuItem (not served): one comment line (spans such as emoji images kept)
 * that starts at the given x and is moved leftwards by its DanmakuView. */
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class DanmakuItem {

    private final StaticLayout layout;
    float x;
    float y;

    public DanmakuItem(Context context, CharSequence text, int startX) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        x = startX;
    }

    int getWidth() {
        return layout.getWidth();
    }

    int getHeight() {
        return layout.getHeight();
    }

    void draw(Canvas canvas) {
        int saved = canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
