/*
 * Lists each object's name in a one-line platform row, reading straight from the JSONArray it was
 * given. getItem returns the whole object at a position, while only name is shown.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * The translation fields (rows id and name from translation/get_fields), one name a row.
 */
public class GetFieldsAdapter extends BaseAdapter {
    private JSONArray data = new JSONArray();
    private LayoutInflater mInflater;

    public GetFieldsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDataSource(JSONArray list) {
        // The array is stored as given and the list redraws from it; the starting empty array
        // means getCount is 0 before the first call.
        data = list;
        notifyDataSetChanged();
    }

    public JSONArray getDataSource() {
        return data;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this platform layout is the TextView itself, which is why getView casts
            // convertView directly.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(data.optJSONObject(position).optString("name"));
        return convertView;
    }
}
