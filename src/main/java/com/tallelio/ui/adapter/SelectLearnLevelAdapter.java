/*
 * Supplies ViewPager pages for choosing a learning level. setDataSource inflates one page per JSON
 * element up front, fills in the level name and vocabulary size, picks a head image by index, then
 * stores the pages and refreshes. The pager adds and removes these prebuilt views, and each view
 * is its own page key. getItemPosition looks the view up in the current list, so after a reload
 * the old pages report POSITION_NONE and are rebuilt.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLearnLevelAdapter extends PagerAdapter {

	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Empty until setDataSource runs, which gives a count of 0.
	 */
	List<View> views;
	public void setViews(List<View> views) {
		this.views = views;
	}
	public SelectLearnLevelAdapter(Context ctx){
		this.ctx = ctx;
		views = new ArrayList<>();
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	JSONArray data;
	public JSONArray getDataSource(){
		return data;
	}
	
	public void setDataSource(JSONArray _data){
		data = _data;
		List<View> vv = new ArrayList<>(_data.length());
		for(int i=0; i < data.length(); i++){
			View convertView = mInflater.inflate(
					R.layout.item_learn_level, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			TextView nameView = (TextView) convertView.findViewById(R.id.txt_name);
			TextView sizeView = (TextView) convertView.findViewById(R.id.txt_size);
			JSONObject obj = data.optJSONObject(i);
			// Indices 0 to 3 get images 01 to 04, and every later index shares 05, so the sixth
			// element (index 5) shows 05.
			if(i == 0)
				imageView.setImageResource(R.mipmap.register_data_head_01);
			else if(i ==1 )
				imageView.setImageResource(R.mipmap.register_data_head_02);
			else if(i == 2)
				imageView.setImageResource(R.mipmap.register_data_head_03);
			else if(i ==3 )
				imageView.setImageResource(R.mipmap.register_data_head_04);
			else
				imageView.setImageResource(R.mipmap.register_data_head_05);
			
			nameView.setText(obj.optString("level_name"));
			sizeView.setText(obj.optString("vocabulary_size"));
			vv.add(convertView);
		}
		this.setViews(vv);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so identity is the
		// match.
		return view == object;
	}

	/**
	 * The view stays in views, so instantiateItem can add it back later.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// A view found in the current list keeps its index. Views from a replaced list give
		// POSITION_NONE, which makes the pager drop them.
		int index = views.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}
}
