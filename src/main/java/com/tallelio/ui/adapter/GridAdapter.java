/*
 * Fills a grid from a JSONArray of category objects, one text cell each, and passes a tap on a
 * cell to the registered listener with that cell's position. setDataSource replaces the array and
 * redraws; before it is called the grid is empty.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelio.R;

import org.json.JSONArray;

/**
 * The learn tab's category grid: one cell per course category (course_name); a tap reports the
 * position.
 */
public class GridAdapter extends BaseAdapter {
    private JSONArray data = new JSONArray();
    private LayoutInflater mInflater;
    /**
     * May stay null; taps are then ignored, since the click handler checks it each time.
     */
    private OnItemClickListener listener;

    public GridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the given array itself, and getItem and getView read its objects by grid position.
     */
    public void setDataSource(JSONArray list) {
        data = list;
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_learn_grid, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(data.optJSONObject(position).optString("course_name"));
        // Set again on each bind, because a recycled cell must report its new position, not the
        // one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
