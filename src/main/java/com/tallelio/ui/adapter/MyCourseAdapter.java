/*
 * Feeds a list of courses from a JSON array. Each row shows an avatar, a name, the course name, a
 * minutes-based progress bar, a completion state, a course-type icon and exactly one action
 * button. The first time a row is inflated, it gets a ViewHolder as its plain tag and three click
 * listeners as keyed tags under the button ids. Later calls fetch these back and only reset each
 * listener's position and callback. A button click reaches the OnCourseItemClickListener given to
 * setOnCourseItemClickListener, together with the row position, so that listener must be set
 * before any button is tapped.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseAdapter extends BaseAdapter
{
	private OnCourseItemClickListener listener;
	/**
	 * Starts empty. setDataSource stores the caller's array itself, and addDataSource then appends
	 * into that same array.
	 */
	protected JSONArray data = new JSONArray();
	private LayoutInflater mInflater;
	public Context context;
	DisplayImageOptions imageOptions;
	public void setOnCourseItemClickListener(OnCourseItemClickListener listener)
	{
		this.listener = listener;
	}


	public MyCourseAdapter(Context context)
	{
		this.context = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error)
				.showImageOnLoading(R.mipmap.load_img_error)
				.showImageOnFail(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
	}
	public void setDataSource(JSONArray list)
	{
		data = list;
		this.notifyDataSetChanged();
	}
	public void addDataSource(JSONArray list)
	{
		// An empty batch returns early with no redraw. A null data array is replaced by the batch
		// itself.
		if(list.length() == 0){
			return;
		}
		if(data==null){
			this.setDataSource(list);
		}else {
			try {
				for (int i = 0; i < list.length(); i++) {
					// getJSONObject throws for a non-object entry. The entries before it stay
					// appended, and the redraw is skipped.
					JSONObject obj = list.getJSONObject(i);
					data.put(obj);
				}
				this.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public JSONArray getDataSource()
	{
		return data;

	}
	@Override
	public int getCount()
	{
		return data.length();
	}

	@Override
	public Object getItem(int position)
	{
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		OnGoMessageClick messageClickListener;
		OnGoLiveClick liveClickListener;
		OnGoPlayblackClick playbackClickListener;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_course_fragment, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			// Each listener is kept on the row under its button's id as tag key, beside the holder
			// in the default tag. A recycled row then finds the same three listener objects
			// instead of creating new ones. The button ids work as keys because keyed tags require
			// an application resource id.
			messageClickListener = new OnGoMessageClick();
			holder.btnMessage.setOnClickListener(messageClickListener);
			convertView.setTag(holder.btnMessage.getId(),messageClickListener);

			liveClickListener = new OnGoLiveClick();
			holder.btnLive.setOnClickListener(liveClickListener);
			convertView.setTag(holder.btnLive.getId(),liveClickListener);

			playbackClickListener = new OnGoPlayblackClick();
			holder.btnPlayback.setOnClickListener(playbackClickListener);
			convertView.setTag(holder.btnPlayback.getId(),playbackClickListener);

		}else
		{
			holder = (ViewHolder) convertView.getTag();
			messageClickListener = (OnGoMessageClick) convertView.getTag(holder.btnMessage.getId());
			liveClickListener =(OnGoLiveClick) convertView.getTag(holder.btnLive.getId());
			playbackClickListener = (OnGoPlayblackClick) convertView.getTag(holder.btnPlayback.getId());

		}
		JSONObject json = data.optJSONObject(position);
		holder.nameView.setText(json.optString("name"));
		holder.courseView.setText(json.optString("course_name"));
		double total = json.optDouble("lesson_time");
		double complete = json.optDouble("complete_time");
		// Progress is complete over total minutes, scaled to 0..100. For example, 30 of 120
		// minutes gives 0.25 and a bar at 25.
		double progress = complete/total;
		try {
			TLog.log("progress==="+progress);
			holder.progressView.setProgress((int)(100*progress));
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		// Minutes are truncated for display. For example, 30.0 and 120.0 show as 30/120 followed
		// by the minutes label.
		holder.timeView.setText((int)complete+"/"+(int)total+"分钟");
		// complete_state 0, 1 and 2 map to not started, studying and done. Any other value leaves
		// the text the row already had, which on a recycled row belongs to its previous course.
		if(json.optInt("complete_state") == 0){
			holder.stateView.setText("未开始");
		}else if(json.optInt("complete_state") == 1){
			holder.stateView.setText("学习中");
		}
		if(json.optInt("complete_state") == 2){
			holder.stateView.setText("已完成");
		}
		// All three buttons are hidden first so a recycled row never keeps one from its previous
		// course. Then teaching_way 2 shows playback when complete_state is 2 and live otherwise;
		// every other teaching_way shows the message button.
		holder.btnMessage.setVisibility(View.GONE);
		holder.btnLive.setVisibility(View.GONE);
		holder.btnPlayback.setVisibility(View.GONE);
		if(json.optInt("teaching_way") == 2){
			holder.courseTypeIco.setImageResource(R.mipmap.otol_bl_icon);
			if(json.optInt("complete_state") == 2){
				holder.btnPlayback.setVisibility(View.VISIBLE);
			}else {
				holder.btnLive.setVisibility(View.VISIBLE);
			}

		}else {
			holder.courseTypeIco.setImageResource(R.mipmap.course_order_oto);
			holder.btnMessage.setVisibility(View.VISIBLE);

		}
		// The reused listeners are pointed at this position and the current callback on every
		// call, so a click reports the row's current position.
		messageClickListener.setPosition(position);
		liveClickListener.setPosition(position);
		playbackClickListener.setPosition(position);
		messageClickListener.setCallback(listener);
		liveClickListener.setCallback(listener);
		playbackClickListener.setCallback(listener);
		ImageLoader.getInstance().displayImage(json.optString("profile_image_url"),
				holder.imageView,imageOptions);

		return convertView;
	}

	/**
	 * Base for the three button listeners. It holds the row position and callback that getView
	 * refreshes. Its own onClick does nothing, and each subclass forwards to one method of the
	 * callback.
	 */
	static class OnCourseClick implements  View.OnClickListener{
		public int position;
		public OnCourseItemClickListener listener;
		public void setPosition(int position){
			this.position  = position;
		}
		public void setCallback(OnCourseItemClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {

		}
	}

	static class OnGoMessageClick extends OnCourseClick{
		@Override
		public void onClick(View v) {
			listener.onGoMessage(v,position);
		}
	}

	static class OnGoLiveClick extends OnCourseClick{
		@Override
		public void onClick(View v) {
			listener.onGoLive(v,position);
		}
	}

	static class OnGoPlayblackClick extends OnCourseClick{
		@Override
		public void onClick(View v) {
			listener.onGoPlayback(v,position);
		}
	}
	static class ViewHolder {
		@Bind(R.id.image)
		ImageView imageView;
		@Bind(R.id.txt_name)
		TextView nameView;
		@Bind(R.id.course_name)
		TextView courseView;
		@Bind(R.id.progress)
		ProgressBar progressView;
		@Bind(R.id.txt_time)
		TextView timeView;
		@Bind(R.id.complete_state)
		TextView stateView;
		@Bind(R.id.btn_to_message)
		TextView btnMessage;
		@Bind(R.id.btn_to_live)
		TextView btnLive;
		@Bind(R.id.btn_to_playback)
		TextView btnPlayback;
		@Bind(R.id.course_type_ico)
		ImageView courseTypeIco;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}

	/**
	 * Each method receives the tapped button view and that row's position in the data array.
	 */
	public  interface OnCourseItemClickListener{
		void onGoMessage(View voew,int position);
		void onGoLive(View voew,int position);
		void onGoPlayback(View voew,int position);
	}
}
