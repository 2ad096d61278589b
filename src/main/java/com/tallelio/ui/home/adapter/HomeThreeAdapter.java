/*
 * Fills cells from course JSON objects through BaseRecyclerAdapter's onCreate and onBind hooks,
 * using the home_two_adapter_item layout. Each cell shows the course name, teaching_range and
 * first picture. It also gets 5dp of padding, on the right for even positions and on the left for
 * odd ones.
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

public class HomeThreeAdapter extends BaseRecyclerAdapter<JSONObject>{

    Context context;
    public HomeThreeAdapter(Context context){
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
        // Text and image are filled only for this class's holder; the padding and layout params
        // below apply to any holder passed in.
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
        // 5dp converted to pixels for the device's screen density.
        int padding = (int) TDevice.dpToPixel(5);
        // Parity picks the padded side, so position 4 gets right padding and position 7 gets left
        // padding; setting all four values each time clears padding left over from a reused
        // holder.
        if (RealPosition%2 == 0) {
            holder.itemView.setPadding(0,0,padding,0);
        }else {
            holder.itemView.setPadding(padding,0,0,0);
        }
        // Replaces the inflated layout params with wrap_content in both directions on every bind.
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Declared as an inner class because the Holder it extends belongs to an adapter instance.
     */
    public class ViewHolder extends BaseRecyclerAdapter<JSONObject>.Holder {
        public TextView name;
        public TextView type;
        public ImageView image;
        public ViewHolder(View view){
            super(view);
            type = (TextView) view.findViewById(R.id.type_textview);
            name = (TextView) view.findViewById(R.id.course_name_textview);
            image = (ImageView)view.findViewById(R.id.image);
        }
    }
}
