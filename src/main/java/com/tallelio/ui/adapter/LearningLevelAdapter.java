/*
 * Backs a list of learning levels with a JSON array. Each row shows level_name, vocabulary_size, a
 * check mark when the element's selected flag is true, and a level icon picked by row position.
 * Rows are recycled. A new row keeps its ViewHolder as the plain tag and an OnItemClick under the
 * row's view id, and every getView call refreshes that handler's position and callback. Taps go to
 * a LearningLevelActivity.OnItemClickListener with the tapped view and position. Data is only
 * replaced, through setDataSource.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.activity.LearningLevelActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningLevelAdapter extends BaseAdapter {
    /**
     * Starts empty. setDataSource must not pass null, because getCount reads its length.
     */
    protected JSONArray data = new JSONArray();
    private LayoutInflater mInflater;
    private Context ctx;
    private LearningLevelActivity.OnItemClickListener listener;

    public void setOnItemClickListener(LearningLevelActivity.OnItemClickListener listener) {
        this.listener = listener;
    }

    public LearningLevelAdapter(Context context) {
        this.ctx = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataSource(JSONArray list) {
        data = list;
        this.notifyDataSetChanged();
    }


    public JSONArray getDataSource() {
        return data;
    }

    public int getCount() {
        return data.length();
    }

    /**
     * data.get throws for an out-of-range index; the exception is printed and turned into null.
     */
    public Object getItem(int position) {
        Object object = null;
        try {
            object = data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        OnItemClick itemClick;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_level_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            itemClick = new OnItemClick();
            convertView.setOnClickListener(itemClick);
            // The key must be an application resource id, so the row layout's root needs its own
            // id.
            convertView.setTag(convertView.getId(), itemClick);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            itemClick = (OnItemClick) convertView.getTag(convertView.getId());
        }

        JSONObject json = data.optJSONObject(position);
        String name = json.optString("level_name");
        String vocabulary_size = json.optString("vocabulary_size");
        viewHolder.nameView.setText(name);
        viewHolder.descriptionView.setText(vocabulary_size);
        // optBoolean gives false when the key is missing. Both branches set visibility because a
        // recycled row may still show the previous row's mark.
        boolean selected = json.optBoolean("selected");
        if (selected) {
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedView.setVisibility(View.GONE);
        }

        itemClick.setPosition(position);
        itemClick.setCallback(listener);
        // Positions 0 to 4 map to level_1 through level_5. From position 5 on no image is set, so
        // the row keeps whatever image its view already holds.
        if(position==0){
            viewHolder.imageView.setImageResource(R.mipmap.level_1);
        }else if(position==1){
            viewHolder.imageView.setImageResource(R.mipmap.level_2);
        }else if(position==2){
            viewHolder.imageView.setImageResource(R.mipmap.level_3);
        }else if(position==3){
            viewHolder.imageView.setImageResource(R.mipmap.level_4);
        }else if(position==4){
            viewHolder.imageView.setImageResource(R.mipmap.level_5);
        }
        return convertView;
    }

    static class OnItemClick implements View.OnClickListener {
        public LearningLevelActivity.OnItemClickListener listener;
        public int position;

        public void setPosition(int pos) {
            position = pos;
        }

        public void setCallback(LearningLevelActivity.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    static class ViewHolder {
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.txt_name)
        TextView nameView;
        @Bind(R.id.txt_description)
        TextView descriptionView;
        @Bind(R.id.img_selected)
        ImageView selectedView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
