/*
 * Shows lesson materials held in a JSONArray as rows with a title, an icon loaded from picture_url
 * and, for type 2 entries only, a file size. Rows are recycled through a ViewHolder stored as the
 * view's tag. addDataSource appends objects to the current array and refreshes the list, while
 * setDataSource replaces the array outright. getItem and getItemId return fixed values, so row
 * data is read only from getDataSource.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.ui.widget.CircleProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonMaterialAdapter extends BaseAdapter {

	protected JSONArray data = new JSONArray();
	public Context context;
	private LayoutInflater mInflater;

	public LessonMaterialAdapter(Context context) {
		super();
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's array itself as the backing data and refreshes the list.
	 */
	public void setDataSource(JSONArray list) {
		data = list;
		notifyDataSetChanged();
	}

	/**
	 * An empty list is ignored, and with no array yet the list is adopted whole; an element that
	 * is not a JSONObject stops the copy and skips the refresh.
	 */
	public void addDataSource(JSONArray list) {
		if (list.length() != 0) {
			if (data == null) {
				setDataSource(list);
			} else {
				try {
					for (int i = 0; i < list.length(); i++) {
						data.put(list.getJSONObject(i));
					}
					notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		@Bind(R.id.txt_title)
		TextView titleView;
		@Bind(R.id.txt_size)
		TextView sizeView;
		@Bind(R.id.icon_file)
		ImageView iconView;
		@Bind(R.id.img_download)
		ImageView downView;
		@Bind(R.id.progress_bar)
		CircleProgress progress;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_material_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject json = data.optJSONObject(position);

		json.optString("name");
		String title = json.optString("title");
		holder.titleView.setText(title);
		json.optString("created_at");
		// No display options are passed, so the loader's configured defaults apply.
		ImageLoader.getInstance().displayImage(json.optString("picture_url"),
				holder.iconView);

		// For type 2 the content field is itself a JSON string; its file_size is divided by 1024
		// with integer division, so 204800 gives "200kb" and 1500 gives "1kb".
		int type = json.optInt("type");
		try {
			if (type == 2) {
				holder.sizeView.setVisibility(View.VISIBLE);
				long size = new JSONObject(json.optString("content"))
						.optLong("file_size");
				holder.sizeView.setText(size / 1024 + "kb");
			} else {
				holder.sizeView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
