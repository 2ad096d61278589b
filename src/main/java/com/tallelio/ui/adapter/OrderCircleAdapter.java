/*
 * Shows feed entries held in a JSONArray. setDataSource replaces the array, and addDataSource
 * appends a further page of entries. getView reuses rows through a ViewHolder and reads each entry
 * with opt* getters, so a missing key gives "" or 0. It sets the title, time, like count, voice
 * length label and sound bar width, the picture and avatar, and the receive marker. Any exception
 * while filling a row is caught and printed, and the row is still returned.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.util.TDevice;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCircleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context ctx;
	public OrderCircleAdapter(Context ctx){
		this.ctx = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// load_img_error serves as the loading, empty-URI and failure image for both the picture
		// and the avatar.
		imageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.load_img_error).showImageForEmptyUri(R.mipmap.load_img_error)
		.showImageOnLoading(R.mipmap.load_img_error).showImageOnFail(R.mipmap.load_img_error)
		.showImageForEmptyUri(R.mipmap.load_img_error).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
	}
	
	DisplayImageOptions imageOptions;
	protected JSONArray data = new JSONArray();
	//数据集
	public void setDataSource(JSONArray _data ){
		data = _data;
		this.notifyDataSetChanged();
	}
	/**
	 * Elements are appended into the array currently held, which is the caller's own array if
	 * setDataSource supplied it.
	 */
	public void addDataSource(JSONArray _data){
		for(int i=0; i < _data.length(); i++){
			JSONObject obj = _data.optJSONObject(i);
			data.put(obj);
		}
		this.notifyDataSetChanged();
	}
	
	public JSONArray getDataSource(){
		return data;
	}

	@Override
	public int getCount() {
		return data.length();
	}
	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an index out of range or an element that isn't an object.
		return data.optJSONObject(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	static class ViewHolder {
		@Bind(R.id.img_head)ImageView headView;
		@Bind(R.id.image) ImageView imageView;
		@Bind(R.id.txt_title) TextView titleView;
		@Bind(R.id.ly_sound) View soundView;
		@Bind(R.id.sound_time) TextView soundTimeView;
		@Bind(R.id.txt_time) TextView timeView;
		@Bind(R.id.btn_like) CheckBox likeBtn;
		@Bind(R.id.txt_like) TextView likeView;
		@Bind(R.id.view_receive) View receiveView;
		public ViewHolder(View v){
			ButterKnife.bind(this,v);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_order_circle_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The catch below covers the whole fill, so an error leaves the rest of the row showing
		// what the recycled view held before.
		try{
			JSONObject json = data.optJSONObject(position);
			String title = json.optString("title");
			holder.titleView.setText(title);
			String time = json.optString("follow_time");
			holder.timeView.setText(time);
			holder.likeView.setText(json.optString("like_count"));
			int soundTime = json.optInt("follow_voiceTime");
			holder.soundTimeView.setVisibility(View.VISIBLE);
			// A length of 12 becomes the label 12".
			holder.soundTimeView.setText(soundTime + "\"");
			
			// sound bar grows with the voice length, capped at 600px
			ViewGroup.LayoutParams lp = holder.soundView.getLayoutParams();
			// Width grows by 3 per second from a base of 80, so 12 seconds passes 116 to dpToPixel
			// before the cap applies.
			lp.width = (int) TDevice.dpToPixel(80 + soundTime *3 );
			lp.width = Math.min(lp.width, 600);
			holder.soundView.setLayoutParams(lp);
			
			holder.likeView.setText(json.optString("like_count"));
			// Reset on every bind so a recycled row does not keep an earlier row's checked state.
			holder.likeBtn.setChecked(false);
	
			String url = json.optString("image_url");
			// Blank the old bitmaps first so a recycled row doesn't flash its previous images
			// while the new ones load.
			holder.imageView.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(url,
					holder.imageView, imageOptions);
			
			String head_url = json.optString("profile_image_url");
			holder.headView.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(head_url,
					holder.headView, imageOptions);
			
			// A missing is_receive reads as 0 and hides the marker, and any non-zero value shows
			// it.
			if(json.optInt("is_receive") ==0)
				holder.receiveView.setVisibility(View.GONE);
			else 
				holder.receiveView.setVisibility(View.VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

}
