/*
 * Supplies teacher rows to a list view: a caller hands in or appends TeacherModel lists, and
 * getView inflates or recycles a row, then fills its text, badges, course chips, price and images
 * and wires the voice icon. Each recycled row keeps its ViewHolder in its plain tag and its
 * OnIsShowClick in a tag keyed by the voice icon's id, so both are created once per row view and
 * only rebound afterwards. Clicks on the voice icon go through that helper to the listener set
 * with setOnTeacherItemClickListener, carrying the row's current position.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.db.TeacherModel;
import com.tallelio.util.CsvParser;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TDevice;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TeacherListAdapter extends BaseAdapter {
    protected List<TeacherModel> data = new ArrayList<TeacherModel>();
    private Context ctx;
    public CsvParser parser;
    private LayoutInflater mInflater;
    ViewHolder holder = null;
    DisplayImageOptions imageOptions, flagOptions;

    public void setOnTeacherItemClickListener(OnTeacherItemClickListener listener) {
        this.listener = listener;
    }

    private OnTeacherItemClickListener listener;

    public TeacherListAdapter(Context context) {
        this.ctx = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The country CSV is read from assets once per adapter; if opening it fails, the stack
        // trace is printed and parser stays null.
        try {
            this.parser = new CsvParser(AppContext.resources().getAssets().open("country.csv"));
        } catch (Exception E) {
            E.printStackTrace();
        }

        // Profile and flag images share these options: cached in memory and on disk, decoded as
        // RGB_565, and cleared before loading so a recycled row does not briefly show the previous
        // teacher's picture.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * after the next refresh.
     */
    public void setDataSource(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addDataSource(List data) {
        // An empty batch returns early without refreshing the list.
        if (data.size() == 0)
            return;

        if (this.data == null) {
            setDataSource(data);
        } else {
            for (int i = 0; i < data.size(); i++) {
                // Each element is cast to TeacherModel, so a list holding any other type fails
                // here.
                this.data.add((TeacherModel) data.get(i));
            }

            notifyDataSetChanged();
        }
    }

    public List<TeacherModel> getDataSource() {
        return data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids change when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnIsShowClick isShowClick;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_teacher_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            isShowClick=new OnIsShowClick();
            holder.soundImage.setOnClickListener(isShowClick);
            // The click helper is stored as a tag keyed by the icon's id so the recycled branch
            // below can fetch it again.
            convertView.setTag(holder.soundImage.getId(),isShowClick);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled rows still hold the previous teacher's course chips, which must be cleared
            // before new ones are added.
            holder.tagViews.removeAllViews();
            isShowClick = (OnIsShowClick) convertView.getTag(holder.soundImage.getId());
        }
        holder.soundImage.setTag(position);
        isShowClick.setPosition(position);
        isShowClick.setCallback(listener);
        TeacherModel item = data.get(position);
        String soundurl=item.voice_url;
        // The voice icon shows only for a non-null, non-empty voice URL.
        if(soundurl!=null&&!soundurl.equals("")){
            holder.soundImage.setVisibility(View.VISIBLE);
        }else{
            holder.soundImage.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.name);
        if (item.is_online == 1) {
            holder.onlineView.setVisibility(View.VISIBLE);
        } else {
            holder.onlineView.setVisibility(View.GONE);
        }
        // teacher_type 1 shows only the commonweal badge, 2 shows only the kid badge, and any
        // other value shows neither.
        if (item.teacher_type == 1) {
            holder.kidView.setVisibility(View.GONE);
            holder.commonwealView.setVisibility(View.VISIBLE);
        } else if (item.teacher_type == 2) {
            holder.kidView.setVisibility(View.VISIBLE);
            holder.commonwealView.setVisibility(View.GONE);
        } else {
            holder.kidView.setVisibility(View.GONE);
            holder.commonwealView.setVisibility(View.GONE);
        }

        holder.teachageView.setText("教学资历：" + item.teaching_age);
        holder.tagsView.setText(item.language_name);
        // Courses arrive as one comma-separated string: "Speaking,Grammar" gives two chips, and an
        // empty string still gives one empty chip.
        String[] typeName = item.courses.split(",");
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // All chips share this one params object, with 12 pixels of right and bottom spacing.
        params.setMargins(0, 0, 12, 12);
        for (int j = 0; j < typeName.length; j++) {
            TextView btn = new TextView(ctx);
            btn.setBackgroundResource(R.drawable.btn_style19);
            btn.setTextSize(10);
            btn.setTextColor(ctx.getResources().getColor(R.color.color2));
            btn.setGravity(Gravity.CENTER);
            // Height is 15 dp converted to pixels, while the padding is given in raw pixels.
            btn.setHeight((int) TDevice.dpToPixel(15));
            btn.setPadding(12, 0, 12, 0);
            btn.setLayoutParams(params);
            btn.setText(typeName[j]);
            btn.setLayoutParams(params);
            holder.tagViews.addView(btn);
        }
        holder.intrView.setText(item.introduce);

        // A price of 0 shows the free label; otherwise a price of 50, for example, shows as
        // "50元/小时".
        if (item.price_hour == 0) {
            holder.priceView.setText("免费");
        } else {
            holder.priceView.setText(item.price_hour + "元/小时");
        }

        ImageLoader.getInstance().displayImage(item.profile_image_url,
                holder.imageView, imageOptions);
        // The flag view is hidden when the teacher has no flag URL.
        if (!StringUtil.isEmpty(item.national_flag_url)) {
            ImageLoader.getInstance().displayImage(item.national_flag_url,
                    holder.countryView, imageOptions);
            holder.countryView.setVisibility(View.VISIBLE);
        } else {
            holder.countryView.setVisibility(View.GONE);
        }

        // isShow selects which of the two sound icons the row shows.
        if(item.isShow){
            holder.soundImage.setImageResource(R.mipmap.s_sound);
        }else{
            holder.soundImage.setImageResource(R.mipmap.c_sound);
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.image) ImageView imageView;
        @Bind(R.id.txt_name) TextView nameView;
        @Bind(R.id.txt_tag) TextView tagsView;
        @Bind(R.id.txt_introduce)TextView intrView;
        @Bind(R.id.fy_tags_three) FlowLayout tagViews;
        @Bind(R.id.txt_price) TextView priceView;
        @Bind(R.id.ico_kid) ImageView kidView;
        @Bind(R.id.ico_commonweal) ImageView commonwealView;
        @Bind(R.id.txt_online)ImageView onlineView;
        @Bind(R.id.txt_teachingage) TextView teachageView;
        @Bind(R.id.ico_country) ImageView countryView;
        @Bind(R.id.sound_imageView)ImageView soundImage;
        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

    public interface OnTeacherItemClickListener {
        public void onIsShow(View view,int position);
    }

    /**
     * One instance lives per row view, and getView overwrites its position and listener on every
     * bind, so a click reports the row currently shown rather than the one the view was created
     * for.
     */
    static class OnIsShowClick implements View.OnClickListener{
        public int position;
        public OnTeacherItemClickListener listener;

        public void setPosition(int pos) {
            position = pos;
        }

        public void setCallback(OnTeacherItemClickListener l) {
            listener = l;
        }

        @Override
        public void onClick(View v) {
            listener.onIsShow(v,position);
        }
    }
}
