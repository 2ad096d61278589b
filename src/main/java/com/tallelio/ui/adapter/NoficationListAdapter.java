/*
 * Feeds a swipeable list of notification rows from a list of NoficationModel. setDataSource swaps
 * in a new list and refreshes the list. getView reuses rows through a ViewHolder kept in each
 * row's tag. It fills in the name, the last message with emoji rendered, the time, the avatar
 * loaded by Universal Image Loader, an unread badge and an online marker. getSwipEnableByPosition
 * turns off swipe-delete for two fixed uids.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.chat.InputHelper;
import com.tallelio.db.NoficationModel;
import com.tallelio.ui.widget.BadgeView;
import com.tallelio.ui.widget.swipelistview.BaseSwipListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoficationListAdapter extends BaseSwipListAdapter  {

	private LayoutInflater mInflater;
	private Context ctx;
	public NoficationListAdapter(Context ctx){
		this.ctx = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The same icon_head placeholder shows while loading, for an empty URI and on failure.
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, and images are cached in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head)
		.showImageOnLoading(R.mipmap.icon_head).showImageOnFail(R.mipmap.icon_head)
		.showImageForEmptyUri(R.mipmap.icon_head).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
	}
	
	DisplayImageOptions options;
	protected List<NoficationModel> data = new ArrayList<>();
	//数据集
	public void setDataSource(List<NoficationModel> _data ){
		// The caller's list is kept by reference, so later edits to it appear after the next
		// refresh.
		data = _data;
		this.notifyDataSetChanged();
	}
	
	public List<NoficationModel> getDataSource(){
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow index and not the notification itself.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_talk_list, null);
			holder = new ViewHolder(convertView);
			// Each newly inflated row gets one badge attached to its avatar, stored in the holder
			// so recycled rows reuse it.
			holder.badge = new BadgeView(ctx);
			holder.badge.setTargetView(holder.imageView);
			holder.badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);// 设置显示的位置，右上角
			holder.badge.setBadgeMargin(0, 0, 0, 0);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		NoficationModel notification = data.get(position);
	
		holder.nameView.setText(notification.name);
		holder.msgView.setText(InputHelper.displayEmoji(AppContext.resources(), notification.last_message));
		String timeStr = notification.last_message_time;
		holder.timeView.setText(timeStr);
		
		String imageUrl = notification.profile_image_url;
		// Clears any avatar left from the row's previous use before a new one is chosen.
		holder.imageView.setImageDrawable(null);
		// A notification with uid "2" and an empty URL gets the fixed notice icon instead of a
		// loaded image.
		if(imageUrl.equals("") && notification.uid.equals("2")){
			Drawable d = AppContext.resources().getDrawable(R.mipmap.chatlist_account_notice);
			holder.imageView.setImageDrawable(d);
		}else
			ImageLoader.getInstance().displayImage(imageUrl,
				holder.imageView,options);
		
		int unreadCount = notification.unread_count;
		// The count is always set, but visibility decides whether it shows: 0 hides the badge, 3
		// shows it.
		holder.badge.setBadgeCount(unreadCount);
		if(unreadCount > 0)
			holder.badge.setVisibility(View.VISIBLE);
		else
			holder.badge.setVisibility(View.GONE);
		
		// Only the exact value 1 shows the online marker, and any other value hides it.
		if(notification.is_online == 1)
			holder.onlineView.setVisibility(View.VISIBLE);
		else
			holder.onlineView.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 侧滑删除支持
	 */
	@Override
	public boolean getSwipEnableByPosition(int position) {
		// Rows with uid "2" or "1001" cannot be swiped. Every other row, or any row when data is
		// null, can.
		if (data != null) {
			NoficationModel item = data.get(position);
			if (item.uid.equals("2") || item.uid.equals("1001")) {
				return false;
			}
		}
		return true;
	}
	/**
	 * ButterKnife.bind fills the annotated views in the constructor, and badge is set in getView.
	 */
	static class ViewHolder {
		@Bind(R.id.txt_online) TextView onlineView;
		@Bind(R.id.image) ImageView imageView;
		@Bind(R.id.txt_name) TextView nameView;
		@Bind(R.id.txt_price) TextView timeView;
		@Bind(R.id.txt_title) TextView msgView;
		BadgeView badge;
		public ViewHolder(View v){
			ButterKnife.bind(this,v);
		}
	}
}
