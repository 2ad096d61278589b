/*
 * Subclasses supply the sections and their rows. The final methods map flat list positions back to
 * a section and a row by walking the sections from the start; each section takes one header row
 * followed by getCountForSection item rows. getView, getItem and getItemId send header positions
 * to the header callback, or to null and -1, and send item positions to the section-and-row
 * callbacks. Headers and items report different view types, so the list never hands a header view
 * to an item or the reverse.
 */
package com.tallelio.ui.widget.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections: each section is one header row followed by its item rows.
 * Subclasses give the sections; this class lays them out as flat list positions.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        // Each section adds one for its header, so sections of 2 and 3 items give 7 positions.
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The section a flat position belongs to (its header row included), or -1 past the end.
     */
    public final int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // end is one past the section's last row; with sections of 2 and 3 items, section 0
            // spans 0..2 and section 1 spans 3..6.
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The row inside its section of a flat position; -1 for a header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // Subtracting one skips the header: in the example, position 3 gives -1 (the
                // header of section 1) and position 5 gives row 1. A position past the end also
                // gives -1, so isSectionHeader reports true there.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        return row == -1 ? null : getItem(section, row);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        return row == -1 ? -1 : getItemId(section, row);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int row = getPositionInSectionForPosition(position);
        if (row == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, row, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Matches TYPE_HEADER and TYPE_ITEM, the only values getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }
}
