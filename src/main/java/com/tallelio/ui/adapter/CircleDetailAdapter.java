/*
 * Drives a swipeable list of follow-up entries, each a JSON object, in a plain positional array.
 * getView fills a recycled row's holder from one object. It sets a like-count colour, the like
 * checkbox state, a receive marker and a sound bubble whose width follows the clip length. Each
 * row keeps two click handlers, for sound and like, as keyed tags. They are refreshed with the
 * row's position and the listener on every bind, and they forward clicks to the listener given
 * through setOnItemClickListener.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.ui.activity.CircleDetailActivity;
import com.tallelio.ui.widget.swipelistview.BaseSwipListAdapter;
import com.tallelio.util.TDevice;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDetailAdapter extends BaseSwipListAdapter {

	private LayoutInflater mInflater;
	private Context ctx;
	
	DisplayImageOptions options;
	/**
	 * The listener is shared by both handlers of every row. It is copied into them at bind time,
	 * so setting it later only reaches rows bound afterwards.
	 */
	private CircleDetailActivity.OnItemClickListener listener;
	
	public void setOnItemClickListener(CircleDetailActivity.OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public CircleDetailAdapter(Context context) {
        this.ctx = context;
        
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        options =  new DisplayImageOptions.Builder()
        .showStubImage(R.mipmap.icon_head)
        .showImageForEmptyUri(R.mipmap.icon_head)
        .showImageOnLoading(R.mipmap.icon_head)
        .showImageOnFail(R.mipmap.icon_head)
        .showImageForEmptyUri(R.mipmap.icon_head)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .resetViewBeforeLoading(true)
        .build();
    }
	
	protected JSONArray data = new JSONArray();
	
	/**
	 * The given array is adopted by reference, so a later addDataSource appends into the caller's
	 * array too.
	 */
	public void setDataSource(JSONArray list) {
		data = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends each element's object form, so after this positions continue from the previous end.
	 */
	public void addDataSource(JSONArray list) {
		for (int i=0;i<list.length();i++) {
			JSONObject obj = list.optJSONObject(i);
			
			data.put(obj);
		}
		
		notifyDataSetChanged();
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
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	/**
	 * A fresh row creates its holder and two click handlers, each stored as a keyed tag under the
	 * id of the child view it listens on. The recycled branch must use the same ids to read them
	 * back.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		OnItemSoundClick onSoundClick = null;
		OnItemLikeClick onLikeClick = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_deatil, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
			onSoundClick = new OnItemSoundClick();
			holder.soundView.setOnClickListener(onSoundClick);
			convertView.setTag(holder.soundView.getId(), onSoundClick);
			
			onLikeClick = new OnItemLikeClick();
			holder.likeBtn.setOnClickListener(onLikeClick);
			convertView.setTag(holder.likeBtn.getId(), onLikeClick);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
			onSoundClick = (OnItemSoundClick) convertView.getTag(holder.soundView.getId());
			onLikeClick = (OnItemLikeClick) convertView.getTag(holder.likeBtn.getId());
		}
		
		JSONObject json = data.optJSONObject(position);
		
		ImageLoader.getInstance().displayImage(json.optString("profile_image_url"), holder.imageView, options);
		
		holder.nameView.setText(json.optString("follow_username"));
		
		holder.timeView.setText(json.optString("follow_time"));
		
		// optInt gives 0 when follow_voiceTime is absent. That value feeds both the label and the
		// bubble width below.
		int soundTime = json.optInt("follow_voiceTime");
		holder.soundTimeView.setText(soundTime + "\"");
		holder.soundTimeView.setVisibility(View.VISIBLE);
		
		int count = json.optInt("like_count");
		holder.likeView.setText(""+count);
		// A positive like count uses color2 and zero uses color8. Both branches set a colour, so a
		// recycled row never keeps the previous row's colour.
		if (count > 0) {
			holder.likeView.setTextColor(AppContext.resources().getColor(R.color.color2));
		} else {
			holder.likeView.setTextColor(AppContext.resources().getColor(R.color.color8));
		}
		
		// Only 0 leaves the box unchecked; any other value checks it.
		if (json.optInt("is_like") == 0) {
			holder.likeBtn.setChecked(false);
		} else {
			holder.likeBtn.setChecked(true);
		}
		
		// sound bubble grows with the clip length, capped at 600px
		RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams)holder.soundView.getLayoutParams();
		// A 10-second clip asks for 80 + 30 = 110 dp, converted to pixels. The cap is applied
		// after conversion, so the clip length at which the width stops growing depends on screen
		// density.
		layoutP.width = (int)TDevice.dpToPixel(80 + soundTime * 3);
		layoutP.width = Math.min(layoutP.width, 600);
		holder.soundView.setLayoutParams(layoutP);
		
		if (json.optInt("is_receive") == 0) {
			holder.receiveView.setVisibility(View.GONE);
		} else {
			holder.receiveView.setVisibility(View.VISIBLE);
		}
		
		// Both handlers get the current position and listener on each bind, so a recycled row
		// reports its current item.
		onSoundClick.setPosition(position);
		onSoundClick.setCallback(listener);
		
		onLikeClick.setPosition(position);
		onLikeClick.setCallback(listener);

		return convertView;
	}
	
	/**
	 * Holds the position and callback shared by the sound and like handlers. Its own onClick does
	 * nothing, so only the subclasses forward clicks.
	 */
	static class OnItemBaseClick implements View.OnClickListener {
		public int position;
		
		public void setPosition(int pos) {
			this.position = pos;
		}
		
		public CircleDetailActivity.OnItemClickListener listener;
		
		public void setCallback(CircleDetailActivity.OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			
		}
		
	}
	
	static class OnItemSoundClick extends OnItemBaseClick {

		@Override
		public void onClick(View v) {
			// A listener must have been set before the sound view is clicked, since it is called
			// without a null check.
			listener.onSoundClick(v, position);
		}
		
	}
	
	static class OnItemLikeClick extends OnItemBaseClick {

		@Override
		public void onClick(View v) {
			listener.onLikeClick(v, position);
		}
		
	}
	
	/**
	 * Each field is filled by ButterKnife.bind from the ids in its annotations. The type of each
	 * field must match the view with that id in the inflated row layout.
	 */
	static class ViewHolder {
		@Bind(R.id.image) ImageView imageView;
		@Bind(R.id.txt_name) TextView nameView;
		@Bind(R.id.txt_time) TextView timeView;
		@Bind(R.id.ly_sound) View soundView;
		@Bind(R.id.sound_time) TextView soundTimeView;
		@Bind(R.id.txt_like) TextView likeView;
		@Bind(R.id.btn_like) CheckBox likeBtn;
		@Bind(R.id.view_receive) View receiveView;
		@Bind(R.id.txt_like_anim) TextView likeAnimView;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
    }
}
