/*
 * Fills cells from course JSON objects through BaseRecyclerAdapter's onCreate and onBind hooks,
 * with the same layout and binding as HomeThreeAdapter. Each cell shows the course name,
 * teaching_range and first picture. It also gets 5dp of padding on one side, chosen by whether its
 * position is even or odd.
 */
package com.tallelio.ui.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.util.TDevice;

import org.json.JSONObject;

public class HomeTwoAdapter extends BaseRecyclerAdapter<JSONObject>{

    Context context;
    public HomeTwoAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_two_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int RealPosition, JSONObject data) {


        // Only this adapter's holder gets its text and image set; padding and params below are
        // applied to every holder.
        if(holder instanceof ViewHolder){
            String name = data.optString("course_name");
            String type = data.optString("teaching_range");
            String imageUrl = data.optString("pic_url_1");
            ImageLoader.getInstance().displayImage(imageUrl, ((ViewHolder) holder).image);
            ((ViewHolder) holder).name.setText(name);
            ((ViewHolder) holder).type.setText(type);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // TDevice.dpToPixel turns 5dp into device pixels, truncated to an int.
        int padding = (int) TDevice.dpToPixel(5);
        // Even positions pad on the right and odd positions on the left; for example, position 0
        // gets right padding and position 3 gets left padding.
        if (RealPosition%2 == 0) {
            holder.itemView.setPadding(0,0,padding,0);
        }else {
            holder.itemView.setPadding(padding,0,0,0);
        }
        // Every bind resets the cell to wrap_content width and height, overriding the inflated
        // params.
        holder.itemView.setLayoutParams(layoutParams);

    }

    /**
     * Needs the enclosing adapter instance, since it extends that adapter's inner Holder.
     */
    public class ViewHolder extends BaseRecyclerAdapter<JSONObject>.Holder {

        private TextView type;
        public TextView name;
        public ImageView image;
        public ViewHolder(View view){
            super(view);
            type = (TextView) view.findViewById(R.id.type_textview);
            name = (TextView) view.findViewById(R.id.course_name_textview);
            image = (ImageView)view.findViewById(R.id.image);
        }


    }
}
