/*
 * Shows a list of string maps as recycled rows, each with a time line and a description. The time
 * text comes from TeacherHonorAdaper.period, so both teacher lists format periods alike. A null
 * list is replaced by an empty one, and rows are read from the caller's list without copying, so
 * the adapter sees later changes to it.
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
 * A teacher's résumé, one row per period: the time ("start 至 end", or the start alone) and what
 * the teacher did then.
 */
public class TeacherResumeAdaper extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<Map<String, String>> data;

    public TeacherResumeAdaper(Context context, ArrayList<Map<String, String>> data) {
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
            convertView = mInflater.inflate(R.layout.item_teacher_resume, parent, false);
        }
        // Unlike the honor rows, the content is always shown, even when it is empty or absent.
        Map<String, String> item = data.get(position);
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(TeacherHonorAdaper.period(item));
        ((TextView) convertView.findViewById(R.id.txt_content)).setText(item.get("content"));
        return convertView;
    }
}
