/*
 * After the list draws its rows, dispatchDraw asks the SectionedBaseAdapter for the header of the
 * section that owns the first visible row, then paints that header over the top of the list. The
 * header view is kept together with its section number and rebuilt only when the section changes.
 * setAdapter clears both, so a new adapter never draws an old view. When the row after the first
 * visible one is itself a header, the pinned copy is shifted up by their overlap, so it is pushed
 * away.
 */
package com.tallelio.ui.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.tallelio.ui.widget.LoadMoreListView;

/**
 * A paging list (see LoadMoreListView) over a SectionedBaseAdapter that keeps the header of the
 * topmost section pinned at its top; the next section's header pushes it away.
 */
public class PinnedHeaderListView extends LoadMoreListView {

    private SectionedBaseAdapter sectioned;
    private View pinned;
    private int pinnedSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type leaves sectioned null, which turns pinning off in dispatchDraw.
        sectioned = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        pinned = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Views added with addHeaderView come before the adapter rows, so subtracting them gives
        // the adapter position; a negative result means such a view is still at the top and
        // nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (sectioned == null || position < 0 || position >= sectioned.getCount() || getChildCount() == 0) {
            return;
        }
        int section = sectioned.getSectionForPosition(position);
        if (section != pinnedSection || pinned == null) {
            pinned = sectioned.getSectionHeaderView(section, section == pinnedSection ? pinned : null, this);
            pinnedSection = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header is never attached to the list, only drawn, so it has to be measured and laid
        // out here: full inner width, natural height, placed at the origin.
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());

        int offset = 0;
        int next = position + 1;
        if (next < sectioned.getCount() && sectioned.isSectionHeader(next) && getChildCount() > 1) {
            int top = getChildAt(1).getTop();
            // Child 1 is the row at next. Example: a 40px pinned header and the next header's top
            // at 25 give an offset of -15, so the pinned header moves up 15px; once that top is 40
            // or more, min keeps the offset at 0.
            offset = Math.min(0, top - pinned.getHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        pinned.draw(canvas);
        canvas.restore();
    }
}
