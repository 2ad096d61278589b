/*
 * Shows course rows in a RecyclerView from a JSON array that callers swap in with setDataSource.
 * Each row shows an image, the lesson time in minutes and the course name, and only position 0
 * shows the guanfang label. Tapping a row reads that row's JSON object again by position and opens
 * one of two course detail screens, chosen by class_type. The course fields travel as string
 * extras.
 */
package com.tallelio.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.widget.RoundImageView;

public class HomeFourAdapter extends RecyclerView.Adapter<HomeFourAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty array, so getItemCount is 0 before any data is set; setDataSource stores
     * the caller's array reference directly.
     */
    JSONArray dataSource;

    public HomeFourAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        dataSource = new JSONArray();
    }

    public void setDataSource(JSONArray dataSource) {
        this.dataSource = dataSource;
        // All rows are redrawn, since the whole array may have changed.
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the item root's layout width and height attributes are not
        // applied against the RecyclerView.
        View root = View.inflate(viewGroup.getContext(), R.layout.home_four_adapter_item, null);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Copied into a final local so the click listener can capture it; the listener keeps the
        // position from bind time.
        final int position = i;
        JSONObject item = dataSource.optJSONObject(position);

        String time = item.optString("lesson_time");
        String imageUrl = item.optString("profile_image_url");
        String courseName = item.optString("course_name");
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image);
        // lesson_time is shown as-is with the minutes suffix, so "45" becomes "45分钟"; a missing
        // field gives just the suffix.
        viewHolder.timeText.setText(time + "分钟");

        // Visibility is set both ways because holders are reused; without the else branch, a
        // recycled first-row holder would keep the label showing on another row.
        if (position == 0) {
            viewHolder.guanfang.setVisibility(View.VISIBLE);
        } else {
            viewHolder.guanfang.setVisibility(View.GONE);
        }
        viewHolder.title.setText(courseName);
        // 设置监听
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log(""+position+"==========");
                JSONObject data = dataSource.optJSONObject(position);

                Intent intent;
                // class_type 0, or a missing field, opens CourseDetailsActivity; any other value
                // opens PlatformCourseDetailsActivity.
                if (data.optInt("class_type") == 0) {
                    intent = new Intent(context, CourseDetailsActivity.class);
                } else {
                    intent = new Intent(context,PlatformCourseDetailsActivity.class);
                }

                intent.putExtra("introduce", data.optString("introduce"));//课程介绍
                intent.putExtra("is_discount", data.optString("is_discount"));//是否打折
                // Fees are passed as strings here, read with optString.
                intent.putExtra("course_fee", data.optString("course_fee"));//课程原价
                intent.putExtra("discount_fee", data.optString("discount_fee"));//课程现价
                intent.putExtra("url", data.optString("detail_url"));//讲师简介和课程介绍的URL
                intent.putExtra("courseNo", data.optString("course_no"));//课程编号
                intent.putExtra("uid", data.optString("uid"));//讲师UID
                intent.putExtra("name", data.optString("name"));//讲师名称
                intent.putExtra("avatar", data.optString("profile_image_url"));//讲师头像

                intent.putExtra("shareImage", data.optString("pic_url_1"));//分享图片
                intent.putExtra("shareTitle", data.optString("course_name"));//分享的课程名字
                intent.putExtra("lessonTime", data.optString("lesson_time"));//课程时长
                intent.putExtra("enrollmentCount", data.optString("enrollment_count"));//课程报名人数
                // introduce is sent twice, under both introduce and courseIntroduce.
                intent.putExtra("courseIntroduce", data.optString("introduce"));//课程介绍

                intent.putExtra("pic_url_1", data.optString("pic_url_1"));//课程第一张大图
                intent.putExtra("pic_url_2", data.optString("pic_url_2"));//课程第二张大图
                intent.putExtra("pic_url_3", data.optString("pic_url_3"));//课程第三张大图

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from whichever array is currently set.
        return dataSource.length();
    }

    /**
     * Finds the four row views once per inflated row, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView timeText;
        public RoundImageView image;
        public TextView guanfang;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title_textview);
            timeText = (TextView) v.findViewById(R.id.time_textview);
            image = (RoundImageView) v.findViewById(R.id.image);
            guanfang = (TextView) v.findViewById(R.id.guanfang);
        }
    }
}
