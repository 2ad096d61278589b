/*
 * Lists live courses held in a JSONArray, one row per JSON object, each showing a picture, the
 * course name and the enrollment count with a fixed suffix. getView inflates
 * item_teacher_livecourse_list only when no recycled view is given, keeps a ViewHolder on the
 * row's tag and rebinds the fields on every call. setDataSource replaces the array, and
 * addDataSource appends to it.
 */
package com.tallelio.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherLiveCourseListAdapter extends BaseAdapter {

  protected JSONArray data = new JSONArray();
  private Context ctx;
  private LayoutInflater mInflater;

  public TeacherLiveCourseListAdapter(Context context) {
    this.ctx = context;
    this.mInflater = (LayoutInflater) ctx
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void setDataSource(JSONArray list) {
    this.data = list;
    this.notifyDataSetChanged();
  }

  public void addDataSource(JSONArray list) {
    if (list.length() == 0)
      return;
    if (data == null)
      setDataSource(list);
    else {
      // getJSONObject throws on an entry that is not an object. Entries before it stay appended,
      // and the refresh is skipped.
      try {
        for (int i = 0; i < list.length(); i++) {
          this.data.put(list.getJSONObject(i));
        }
        this.notifyDataSetChanged();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public JSONArray getDataSource() {
    return data;
  }

  @Override
  public int getCount() {
    return this.data.length();
  }

  /**
   * Returns null when position is out of range, because the exception from get is only logged.
   */
  @Override
  public Object getItem(int position) {
    Object item = null;
    try {
      item = this.data.get(position);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return item;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = mInflater.inflate(
          R.layout.item_teacher_livecourse_list, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Any exception while filling the row is logged, and the view is returned with whatever it
    // already showed.
    try {
      JSONObject object = data.optJSONObject(position);
      String imageUrl = object.optString("pic_url_1");
      // Uses the loader's default display options, unlike TeacherCourseAdapter, which passes its
      // own.
      ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
      String name = object.optString("course_name");
      holder.nameView.setText(name);
      String count = object.optString("enrollment_count");
      holder.countView.setText(count + "人报名");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  static class ViewHolder {
    @Bind(R.id.image)
    ImageView imageView;
    @Bind(R.id.txt_course_title)
    TextView nameView;
    @Bind(R.id.enrollment_count)
    TextView countView;

    public ViewHolder(View view) {
      butterknife.ButterKnife.bind(ViewHolder.this, view);
    }

  }

}
