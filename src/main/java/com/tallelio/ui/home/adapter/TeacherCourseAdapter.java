/*
 * Shows teacher entries held in a JSONArray, one row per JSON object: a photo, a name, up to three
 * course tags, a price and a state button whose look depends on is_buy. Rows are recycled. getView
 * inflates item_teacher_course only for a new row and keeps a ViewHolder and an OnItemClick on the
 * row's tags. On every call it rebinds the data and refreshes the handler's position and listener,
 * so a newly set listener reaches a row the next time it is bound.
 */
package com.tallelio.ui.home.adapter;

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
import com.tallelio.util.TDevice;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCourseAdapter extends BaseAdapter {

  protected JSONArray data = new JSONArray();
  private Context ctx;
  private LayoutInflater mInflater;
  DisplayImageOptions imageOptions;
  private OnItemClickListener listener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  public TeacherCourseAdapter(Context context) {

    this.ctx = context;
    this.mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Images are cached in memory and on disk and decoded as RGB_565. The ImageView is cleared
    // before each load, so a recycled row does not briefly show the previous teacher's photo.
    this.imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .resetViewBeforeLoading(true).build();
  }

  public void setDataSource(JSONArray list) {
    this.data = list;
    this.notifyDataSetChanged();
  }

  /**
   * Appends each entry of list to the current array and refreshes once. An empty list returns
   * without a refresh, and list must be non-null because its length is read first.
   */
  public void addDataSource(JSONArray list) {
    if (list.length() == 0) return;
    if (data == null) setDataSource(list);
    else {
      for (int i = 0; i < list.length(); i++) {
        this.data.put(list.optJSONObject(i));
      }
      this.notifyDataSetChanged();
    }
  }

  public JSONArray getDataSource() {
    return data;
  }

  @Override
  public int getCount() {
    return data.length();
  }

  /**
   * Returns null when position is outside the array, because JSONArray.get throws and the
   * exception is only logged.
   */
  @Override
  public Object getItem(int position) {
    Object item = null;
    try {
      item = data.get(position);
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    OnItemClick itemClick;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.item_teacher_course, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
      itemClick = new OnItemClick();
      holder.btnState.setOnClickListener(itemClick);
      // the click handler is kept on the row so it can be reused with the recycled view
      convertView.setTag(holder.btnState.getId(), itemClick);
    } else {
      holder = (ViewHolder) convertView.getTag();
      // The handler is read back under the same key it was stored with. A keyed setTag needs an id
      // resource, and btnState's id from the layout is one.
      itemClick = (OnItemClick) convertView.getTag(holder.btnState.getId());
    }
    JSONObject json = data.optJSONObject(position);
    holder.nameView.setText(json.optString("name"));
    ImageLoader.getInstance().displayImage(json.optString("profile_image_url"),
        holder.imageView, imageOptions);
    JSONArray coursesArray = json.optJSONArray("courses");
    // Clearing first is needed because a recycled row still holds the tags from the entry it
    // showed before.
    holder.tagViews.removeAllViews();
    FlowLayout.LayoutParams vgParams = new FlowLayout.LayoutParams(
      FlowLayout.LayoutParams.WRAP_CONTENT,
      FlowLayout.LayoutParams.WRAP_CONTENT);
    // One params object, with 12-pixel right and bottom margins, is shared by every tag in this
    // row.
    vgParams.setMargins(0, 0, 12, 12);
    // At most three course tags are shown; a missing "courses" array shows none.
    for (int i = 0; coursesArray != null && i < coursesArray.length() && i < 3; i++) {
      TextView btn = new TextView(ctx);
      btn.setBackgroundResource(R.drawable.btn_style19);
      btn.setTextSize(10);

      btn.setTextColor(ctx.getResources().getColor(R.color.color2));
      btn.setGravity(Gravity.CENTER);
      btn.setHeight((int) TDevice.dpToPixel(15));
      btn.setPadding(12, 0, 12, 0);
      btn.setLayoutParams(vgParams);
      btn.setText(coursesArray.optJSONObject(i).optString("name"));

      btn.setLayoutParams(vgParams);
      holder.tagViews.addView(btn);
    }
    // optInt gives 0 when is_buy is missing or cannot be read as a number, so such entries take
    // the btn_orgbox branch.
    int isBuy = json.optInt("is_buy");
    if (isBuy == 0) {
      holder.btnState
          .setBackgroundResource(R.mipmap.btn_orgbox);
      holder.btnStateTxt.setText("购买");
      holder.btnStatePrice.setTextColor(AppContext.resources().getColor(
          R.color.color15));
    } else {
      holder.btnState
          .setBackgroundResource(R.mipmap.btn_greenbox);
      holder.btnStateTxt.setText("联系老师");
      holder.btnStatePrice.setTextColor(AppContext.resources().getColor(
          R.color.green));
    }
    // A missing price_hour yields an empty string, which leaves just the currency sign.
    holder.btnStatePrice.setText("￥" + json.optString("price_hour"));
    // Updating the stored handler here makes a click on a recycled row report that row's current
    // position. For example, a view first built for position 0 and reused for position 8 reports
    // 8.
    itemClick.setPosition(position);
    itemClick.setCallback(listener);
    return convertView;
  }

  /**
   * Holds the position and listener for the row it belongs to. There is one instance per inflated
   * row, and each bind rewrites it.
   */
  static class OnItemClick implements View.OnClickListener {
    public OnItemClickListener listener;
    public int position;

    public void setPosition(int pos) {
      this.position = pos;
    }

    public void setCallback(OnItemClickListener listener) {
      this.listener = listener;
    }


    @Override
    public void onClick(View v) {
      // Clicks are ignored until setOnItemClickListener has been called.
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
    @Bind(R.id.txt_teachingage)
    TextView teachingageView;
    @Bind(R.id.fy_tags_three)
    FlowLayout tagViews;
    @Bind(R.id.btn_state)
    View btnState;
    @Bind(R.id.btn_state_price)
    TextView btnStatePrice;
    @Bind(R.id.btn_state_txt)
    TextView btnStateTxt;

    public ViewHolder(View view) {
      ButterKnife.bind(ViewHolder.this, view);
    }

  }

}
