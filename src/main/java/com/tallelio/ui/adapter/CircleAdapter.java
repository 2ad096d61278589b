/*
 * Backs a pinned-header list of items grouped by date, with one section per date. The adapter
 * holds its data as an array of single-key objects, each mapping a yyyy-MM-dd date key to that
 * date's items, ordered newest first by addDataSource. Section headers split the key into three
 * text parts. Item rows show text fields and a remote image. Each recycled row keeps one click
 * handler that is refilled with the row's user and topic ids, so a click reports the ids to the
 * listener set through setOnItemClickListener.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tallelio.R;
import com.tallelio.ui.widget.pinnedheaderlistview.SectionedBaseAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleAdapter extends SectionedBaseAdapter {

	private LayoutInflater mInflater;
	public Context context;
	
	/**
	 * Built once in the constructor and reused for every row image, so all rows share the same
	 * placeholder and caching rules.
	 */
	DisplayImageOptions imageOptions;
	
	/**
	 * df, c1 and c2 are shared by every comparison in addDataSource's sort. Each compare
	 * overwrites both calendars before reading them.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	Calendar c1 = Calendar.getInstance();
	Calendar c2 = Calendar.getInstance();
	
	public CircleAdapter(Context context) {
        this.context = context;
        
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The head mipmap stands in while loading, on failure and for empty URIs. Images are
        // cached in memory and on disk and decoded as RGB_565. The target view is reset before
        // each load, so a recycled row never shows the previous row's picture.
        imageOptions =  new DisplayImageOptions.Builder()
        .showStubImage(R.mipmap.head)
        .showImageForEmptyUri(R.mipmap.head)
        .showImageOnLoading(R.mipmap.head)
        .showImageOnFail(R.mipmap.head)
        .showImageForEmptyUri(R.mipmap.head)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .resetViewBeforeLoading(true)
        .build();
   
    }
	
	public interface OnItemClickListener{
		public void onClick(String uid, String topicId);
	}
	
    private OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	static class ViewHolder {
		@Bind(R.id.image) ImageView imageView;
		@Bind(R.id.txt_title) TextView titleView;
		@Bind(R.id.txt_username) TextView nameView;
		@Bind(R.id.txt_time) TextView timeView;
		@Bind(R.id.txt_follow) TextView followView;
		@Bind(R.id.btn_play) ImageView playView;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
    }
	
	/**
	 * There is one instance per inflated row view, kept as a keyed tag. getItemView overwrites its
	 * ids and callback on every bind, so the click reports the row currently shown, not the row
	 * first inflated.
	 */
	static class OnItemClick implements View.OnClickListener{
		public String uid;
		public String topicId;
		
		public void setUid(String uid) {
			this.uid = uid;
		}
		
		public void setTipicId(String topicId) {
			this.topicId = topicId;
		}
		
		public OnItemClickListener listener;
		
		public void setCallback(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			// The callback is whatever listener the adapter held at the last bind.
			// setOnItemClickListener must therefore have been called before a row is clicked.
			listener.onClick(uid, topicId);
		}
		
	}
	
	static class TitleViewHolder {
		@Bind(R.id.txt_yy) TextView yyView;
		@Bind(R.id.txt_mm) TextView mmView;
		@Bind(R.id.txt_dd) TextView ddView;
		
		public TitleViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
    }
	
	/**
	 * Each element is an object with exactly one key, a date string, whose value is that date's
	 * item array. Section index equals array index.
	 */
	protected JSONArray data = new JSONArray();
	
	/**
	 * The array is replaced rather than appended to, so this drops all previous sections before
	 * rebuilding from the new object.
	 */
	public void setDataSource(JSONObject data) {
		this.data = new JSONArray();
		addDataSource(data);
		notifyDataSetChanged();
	}
	
	public JSONArray getDataSource() {
		return data;
	}
	
	/**
	 * Turns each key of the given object into a section and appends it after any existing
	 * sections. The keys are sorted by parsed date, then walked from the end. For example, keys
	 * for three days are sorted oldest to newest and appended newest first. The input must have at
	 * least one key, since names() is read without a null check. The method does not call
	 * notifyDataSetChanged itself.
	 */
	public JSONArray addDataSource(JSONObject data) {
		JSONArray names = data.names();
		
		List<String> list = new ArrayList<String>();
		
		for (int i=0;i<names.length();i++) {
			list.add(names.optString(i));
		}
		
		Collections.sort(list, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// If either key fails to parse, a message goes to standard error and the
				// comparison uses whatever times c1 and c2 last held.
				try {
					c1.setTime(df.parse(lhs));
					c2.setTime(df.parse(rhs));
				} catch (ParseException e) {
					System.err.println("格式不正确");
				}
				// Calendar order gives an ascending sort, earliest date first. The loop below
				// reverses this when appending.
				int result = c1.compareTo(c2);
				
				return result;
			}
		});
		
		// newest date first
		for (int i=list.size()-1;i>=0;i--) {
			// Wrapping the array in a fresh object keeps the date as that section's only key. The
			// getters and header rely on this when they read just the first key.
			String key = list.get(i);
			JSONArray array = data.optJSONArray(key);
			JSONObject obj = new JSONObject();
			try {
				obj.put(key, array);
				this.data.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return this.data;
	}

	/**
	 * Each section object has one key, so the loop returns on its first pass with the item at
	 * position. A missing section makes titleObj null, and the exception is printed and null
	 * returned. An out-of-range position yields null through opt.
	 */
	@Override
	public Object getItem(int section, int position) {
		try {
			JSONObject titleObj = data.optJSONObject(section);
			
			Iterator<String> itr = titleObj.keys();
			while (itr.hasNext()) {
				String name = itr.next();
				JSONArray items = titleObj.getJSONArray(name);
				
				return items.opt(position);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return data.length();
	}

	/**
	 * The same single-key lookup as getItem, returning that date's item count. A missing section
	 * or a non-array value is printed and counted as 0.
	 */
	@Override
	public int getCountForSection(int section) {
		try {
			JSONObject titleObj = data.optJSONObject(section);
			
			Iterator<String> itr = titleObj.keys();
			while (itr.hasNext()) {
				String name = itr.next();
				JSONArray items = titleObj.getJSONArray(name);
				
				return items.length();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * A fresh row gets a holder as its plain tag and a click handler as a keyed tag. A recycled
	 * row reads both back. The data is then written into the holder and the handler. Any failure
	 * while filling is printed, and the view is still returned.
	 */
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OnItemClick onItemClick = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
			onItemClick = new OnItemClick();
			convertView.setOnClickListener(onItemClick);
			// The key is the root view's own id. The recycled branch reads with the same key, so
			// the two lines must stay in step. The plain tag is already taken by the holder.
			convertView.setTag(convertView.getId(), onItemClick);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
			onItemClick = (OnItemClick) convertView.getTag(convertView.getId());
		}
		
		try {
			JSONObject titleObj = data.optJSONObject(section);
			Iterator<String> itr = titleObj.keys();
			// Takes the value under the section's only key, which is the array of that date's
			// items.
			JSONArray items = titleObj.optJSONArray(itr.next());
			JSONObject object = items.optJSONObject(position);
			
			String strTitle = object.optString("title");
			holder.titleView.setText(strTitle); 
			
			String userName = object.optString("user_name");
			holder.nameView.setText(userName);
			
			String strTime = object.optString("time");
			holder.timeView.setText(strTime);
			
			// optString gives an empty string when follow_count is absent, so the fixed suffix is
			// still shown.
			String follow = object.optString("follow_count") + "跟读";
			holder.followView.setText(follow);
			
			String url = object.optString("image_url");
			
			// Refilling the handler on every bind is what makes a recycled row report its current
			// item's ids rather than the ids it was first bound with.
			onItemClick.setUid(object.optString("user_id"));
			onItemClick.setTipicId(object.optString("topic_id"));
			onItemClick.setCallback(this.listener);
			
			// A final copy lets the anonymous listener reach the play icon of this row's holder.
			final ViewHolder finalHolder = holder;
			ImageLoader.getInstance().displayImage(url, holder.imageView, imageOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The play icon stays hidden from load start until a successful load. Failed
					// or cancelled loads leave it hidden.
					finalHolder.playView.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					finalHolder.playView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
		} catch(Exception e) {
			// When a section or row is missing, the view is returned showing whatever it was last
			// bound with.
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Headers are recycled with the holder stored as the plain tag. The section's only key is
	 * split on "-" into three parts shown in order. Unlike the item methods there is no try block,
	 * so a key with fewer than two dashes throws on strs[2].
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		TitleViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_title_list, null);
			holder = new TitleViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TitleViewHolder)convertView.getTag();
		}
		
		JSONObject titleObj = data.optJSONObject(section);
		Iterator<String> itr = titleObj.keys();
		String[] strs = itr.next().split("-");
		
		holder.yyView.setText(strs[0]);
		holder.mmView.setText(strs[1]);
		holder.ddView.setText(strs[2]);
		
		return convertView;
	}
	
	
}
