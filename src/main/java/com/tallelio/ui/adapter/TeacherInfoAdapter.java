/*
 * Adapts one teacher's detail JSON into a single list row: getCount is fixed at 1, and getView
 * fills the row from the object set by setDataSource, which replaces it and asks the list to
 * redraw. The row shows the address, introduction, tag labels, admission condition, and the first
 * resume and first honor entry, hiding each section that has no data. Tapping person_experience or
 * person_glory copies every resume or honor into a list of string maps and opens the matching
 * screen with it under the extra "data".
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.activity.TeacherHonorActivity;
import com.tallelio.ui.activity.TeacherResumeActivity;
import com.tallelio.util.TLog;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherInfoAdapter extends BaseAdapter{
    /**
     * resumeArray and honorArray are refreshed on each getView and read later by the click
     * listeners, so a click sees the data of the last render.
     */
    JSONArray resumeArray;
    JSONArray honorArray;
    private LayoutInflater mInflater;
    private final Context context;
    /**
     * Starts as an empty object so getView can run before any data arrives; an empty object leaves
     * the row inflated but unfilled.
     */
    JSONObject data = new JSONObject();

    public TeacherInfoAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataSource(JSONObject data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public JSONObject getDataSource() {
        return this.data;
    }

    @Override
    public int getCount() {
        // The list shows exactly one row, even before data is set.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TLog.log("position=="+position);
        // The row view is reused when the list passes one back, and the holder travels in the
        // view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_teacher_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (data.length()>0){
            // optString gives "" for a missing key, so absent parts drop out; e.g. country A, no
            // province, city C gives "AC" with no separators.
            String address=data.optString("country")+data.optString("province")+data.optString("city")+data.optString("district");
            holder.addressView.setText(address);
            holder.contentView.setText(data.optString("introduce"));
            // Old labels are removed first, since getView can run many times for the same row and
            // would otherwise stack duplicates.
            holder.flowTags.removeAllViews();
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            // optJSONArray returns null when "tags" is missing or is not an array, and that is
            // treated as empty. The same applies to "resumes" and "honors" below.
            JSONArray tags=data.optJSONArray("tags");
            if (tags==null||tags.length()==0){
                holder.lyTagsView.setVisibility(View.GONE);
            }else{
                holder.lyTagsView.setVisibility(View.VISIBLE);
                // Each element's "tag" value becomes a label, and all labels share one
                // LayoutParams with margins of 5 on every side.
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject obj=tags.optJSONObject(i);
                    String tag=obj.optString("tag");
                    TextView btn = (TextView) LayoutInflater.from(context).inflate(R.layout.txt_tag3, null);
                    btn.setText(tag);
                    btn.setLayoutParams(params);
                    holder.flowTags.addView(btn);
                }
            }

            String cond=data.optString("admission_condition");
            // Android's optString turns a JSON null into the text "null", so that is hidden along
            // with an empty value; the text is still set either way.
            if ("null".equals(cond)||"".equals(cond)){
                holder.lyconditionView.setVisibility(View.GONE);
            }else{
                holder.lyconditionView.setVisibility(View.VISIBLE);
            }
            holder.condView.setText(cond);
            resumeArray=data.optJSONArray("resumes");
            if (resumeArray==null||resumeArray.length()==0){
                holder.resumesView.setVisibility(View.GONE);
            }else{
                holder.resumesView.setVisibility(View.VISIBLE);
                // Only the first resume is previewed; its time is the start alone when end_day is
                // empty, else start 至 end, e.g. 2010 and 2012 give 2010至2012.
                JSONObject resume=resumeArray.optJSONObject(0);
                if(resume!=null){
                    String st=resume.optString("start_day");
                    String ed=resume.optString("end_day");
                    if(ed==null||ed.equals("")){
                        holder.tvResumeTime.setText(st);
                    }else{
                        holder.tvResumeTime.setText(st+"至"+ed);
                    }
                    holder.tvResumeContent.setText(resume.optString("content"));
                }
            }
            // A new listener is attached on each getView; the click does nothing when there are no
            // resumes.
            holder.person_experience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(resumeArray!=null&&resumeArray.length()>0){
                        ArrayList<Map<String,String>> resumeString=new ArrayList<Map<String, String>>();
                        for (int i = 0; i <resumeArray.length(); i++) {
                            JSONObject resume=resumeArray.optJSONObject(i);
                            HashMap<String,String> resumeStr=new HashMap<String,String>();
                            resumeStr.put("start_day",resume.optString("start_day"));
                            resumeStr.put("end_day",resume.optString("end_day"));
                            resumeStr.put("content", resume.optString("content"));
                            resumeString.add(resumeStr);
                        }
                        Intent intent=new Intent(context,TeacherResumeActivity.class);
                        // An ArrayList of HashMaps is Serializable, so the list travels as a
                        // serializable extra.
                        intent.putExtra("data",resumeString);
                        context.startActivity(intent);
                    }
                }
            });
            honorArray=data.optJSONArray("honors");
            // Honors mirror resumes: the section is hidden without entries, else the first entry's
            // time and title are shown.
            if (honorArray==null||honorArray.length()==0){
                holder.honorsView.setVisibility(View.GONE);
            }else{
                holder.honorsView.setVisibility(View.VISIBLE);
                JSONObject honor=honorArray.optJSONObject(0);
                if(honor!=null){
                    String st=honor.optString("start_day");
                    String ed=honor.optString("end_day");
                    if(ed==null||ed.equals("")){
                        holder.tvHonrsTime.setText(st);
                    }else{
                        // Honor times use spaces around 至, unlike the resume time above.
                        holder.tvHonrsTime.setText(st+" 至 "+ed);
                    }
                    holder.tvHonrsTitle.setText(honor.optString("title"));
                }
            }
            holder.person_glory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(honorArray!=null&&honorArray.length()>0){
                        ArrayList<Map<String,String>> honorallString=new ArrayList<Map<String, String>>();
                        for (int i = 0; i <honorArray.length(); i++) {
                            JSONObject honor=honorArray.optJSONObject(i);
                            // Each honor map adds title to the start_day, end_day and content
                            // fields kept for resumes.
                            HashMap<String,String> honorStr=new HashMap<String,String>();
                            honorStr.put("start_day",honor.optString("start_day"));
                            honorStr.put("end_day", honor.optString("end_day"));
                            honorStr.put("title", honor.optString("title"));
                            honorStr.put("content",honor.optString("content"));
                            honorallString.add(honorStr);
                        }
                        Intent intent=new Intent(context,TeacherHonorActivity.class);
                        intent.putExtra("data",honorallString);
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the id lookups; ButterKnife.bind fills the
     * fields through the matching view binder.
     */
    static class ViewHolder {
        @Bind(R.id.txt_address)
        TextView addressView;
        @Bind(R.id.txt_title)
        TextView contentView;

        @Bind(R.id.fy_tags1)
        FlowLayout flowTags;

        @Bind(R.id.fy_courses)
        FlowLayout coursesTags;

        @Bind(R.id.txt_admission_condition)
        TextView condView;

        @Bind(R.id.txt_resume_time)
        TextView tvResumeTime;

        @Bind(R.id.txt_resume_content)
        TextView tvResumeContent;

        @Bind(R.id.txt_honors_title)
        TextView tvHonrsTitle;

        @Bind(R.id.txt_honors_time)
        TextView tvHonrsTime;

        @Bind(R.id.btn_resumes)
        View resumesView;

        @Bind(R.id.ly_tags)
        View lyTagsView;

        @Bind(R.id.ly_courses)
        View lyCoureseView;

        @Bind(R.id.btn_honors)
        View honorsView;

        @Bind(R.id.person_experience)
        RelativeLayout person_experience;

        @Bind(R.id.person_glory)
        RelativeLayout person_glory;

        @Bind(R.id.ly_admission_condition)
        View lyconditionView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
