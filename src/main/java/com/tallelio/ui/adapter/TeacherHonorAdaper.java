/*
 * Shows a list of string maps with start_day, end_day, title and content keys as recycled rows. A
 * null list becomes an empty one, so the list shows nothing. period builds the time line and is
 * shared with TeacherResumeAdaper, which formats its rows the same way.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelio.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * A teacher's honors, one row each: the time ("start 至 end", or the start alone), the title and
 * the description.
 */
public class TeacherHonorAdaper extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<Map<String, String>> data;

    public TeacherHonorAdaper(Context context, ArrayList<Map<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data == null ? new ArrayList<Map<String, String>>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_teacher_honor, parent, false);
        }
        Map<String, String> item = data.get(position);
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(period(item));
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(item.get("title"));
        TextView contentView = (TextView) convertView.findViewById(R.id.txt_content);
        String content = item.get("content");
        contentView.setText(content);
        // A missing or empty content hides the description, so an honor with only a title leaves
        // no gap.
        contentView.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Package-private and static so the résumé adapter can reuse it. With start_day A and end_day
     * B it returns "A 至 B". When end_day is missing or empty it returns start_day alone, which is
     * null if that key is missing too.
     */
    static String period(Map<String, String> item) {
        String end = item.get("end_day");
        return end == null || end.isEmpty() ? item.get("start_day") : item.get("start_day") + " 至 " + end;
    }
}
