/*
 * Shows a list of purchased lessons held in a JSONArray, one layout row per JSON object. getView
 * reuses recycled rows through a ViewHolder. It fills the text and the image from the object's
 * fields. It then picks the state label and the visible action buttons from state_code, and the
 * evaluate and appeal button looks from is_student_eval and appeal_state. Each recycled row
 * carries four click handlers stored as view tags. Their position and callback are refreshed on
 * every bind, so a click reports the row's current position to the one OnLessonItemClickListener.
 */
package com.tallelio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表适配器
 */
public class LessonListAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works before any data is set; setDataSource replaces the reference
	 * itself rather than copying the array.
	 */
	protected JSONArray data = new JSONArray();
	private LayoutInflater mInflater;
	private OnLessonItemClickListener listener;
    private Context ctx;    
    DisplayImageOptions headerOptions;      //图片加载设置

    public void setOnLessonItemClickListener(OnLessonItemClickListener listener){
    	this.listener = listener;
    }
    
	/**
	 * The inflater and the image options are built once here and shared by every row that getView
	 * creates.
	 */
	public LessonListAdapter(Context context) {
		super();
		ctx = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every image state uses the same head icon, and resetViewBeforeLoading clears a recycled
		// ImageView so it does not briefly show the previous row's picture; RGB_565 uses two bytes
		// per pixel instead of four.
		headerOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.icon_head)
		.showImageForEmptyUri(R.mipmap.icon_head)
		.showImageOnLoading(R.mipmap.icon_head)
		.showImageOnFail(R.mipmap.icon_head)
		.showImageForEmptyUri(R.mipmap.icon_head).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();		
	}
	
	
	
	/**
	 * Stores the caller's array directly, so later changes the caller makes to it show up in the
	 * list after the next refresh.
	 */
	public void setDataSource(JSONArray list) {
		data = list;
		notifyDataSetChanged();
	}
	
	/**
	 * An empty list changes nothing and sends no refresh.
	 */
	public void addDataSource(JSONArray list) {
		if(list.length() !=0) {
			// With no array yet, the incoming list is adopted as a whole instead of being
			// appended.
			if(data == null) {
				setDataSource(list);
			}
			else {
				try {
					for(int i=0; i<list.length(); i++) {
						// If an element is not a JSONObject, getJSONObject throws; elements before
						// it stay appended, but notifyDataSetChanged is then skipped.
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
		Object item = null;
		try {
			item = data.get(position);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an id changes whenever rows before it are added or removed.
		return position;
	}

	/**
	 * Caches the row's views once per inflated row, and the generated ViewBinder fills these
	 * fields in the constructor.
	 */
	static class ViewHolder {
		@Bind(R.id.image)
		ImageView imageView;
		@Bind(R.id.txt_name)
		TextView nameView;
		@Bind(R.id.txt_content)
		TextView txtContentView;
		@Bind(R.id.txt_money)
		TextView moneyView;		
		@Bind(R.id.txt_create_time)
		TextView createTimeView;
		@Bind(R.id.btn_delete)
		TextView deleteBtn;
		@Bind(R.id.btn_evalua)
		TextView evaluaBtn;
		@Bind(R.id.btn_appeal)
		TextView appealBtn;		
		@Bind(R.id.btn_buy)
		TextView buyBtn;		 
	 
		@Bind(R.id.txt_state)
		TextView stateView;
		@Bind(R.id.course_type_ico)
		ImageView courseTypeIco;		///课程类型
	 
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	/**
	 * Base handler holding the row position and the callback that the concrete subclasses forward
	 * to; its own onClick does nothing.
	 */
	static class OnLessonClick  implements View.OnClickListener {
		public int position;
		public OnLessonItemClickListener listener;
		public void setPosition(int position) {
			this.position = position;
		}
		public void setCallback(OnLessonItemClickListener listener){
			this.listener = listener;
		}
		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * Each subclass forwards to exactly one listener method, passing the clicked view and the
	 * stored position.
	 */
	static class OnDeleteClick extends OnLessonClick {	 
		@Override
		public void onClick(View v) {
			listener.onDelete(v, position);
		}
	}

	static class OnEvaluaClick extends OnLessonClick {	 
		@Override
		public void onClick(View v) {
			listener.onEvalua(v, position);			
		}		
	}

	static class OnAppealClick extends OnLessonClick {	 		
		@Override
		public void onClick(View v) {
			listener.onAppeal(v, position);			
		}
	}

	static class OnBuyClick extends OnLessonClick {	 		
		@Override
		public void onClick(View v) {
			listener.onBuy(v,position);			
		}
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OnDeleteClick deleteClick = null;
		OnEvaluaClick evaluaClick = null;
		OnAppealClick appealClick = null;
		OnBuyClick buyClick = null;
		
		// A new row gets one handler per button, and each handler is also stored as a tag keyed by
		// its button's id so a recycled row can find it again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lesson_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
			//--------删除--------------
			deleteClick = new OnDeleteClick();
			holder.deleteBtn.setOnClickListener(deleteClick);
			convertView.setTag(holder.deleteBtn.getId(), deleteClick);

			//--------评价--------------
			evaluaClick = new OnEvaluaClick();
			holder.evaluaBtn.setOnClickListener(evaluaClick);
			convertView.setTag(holder.evaluaBtn.getId(), evaluaClick);

			//--------申诉--------------
			appealClick = new OnAppealClick();
			holder.appealBtn.setOnClickListener(appealClick);
			convertView.setTag(holder.appealBtn.getId(), appealClick);
			
			//--------去支付--------------
			buyClick = new OnBuyClick();
			holder.buyBtn.setOnClickListener(buyClick);
			convertView.setTag(holder.buyBtn.getId(), buyClick);
		}
		else {
			// A recycled row already has its listeners attached, so only the stored handler
			// objects are fetched back from the tags.
			holder = (ViewHolder) convertView.getTag();
			deleteClick =(OnDeleteClick) convertView.getTag(holder.deleteBtn.getId());
			evaluaClick =(OnEvaluaClick) convertView.getTag(holder.evaluaBtn.getId());
			appealClick =(OnAppealClick) convertView.getTag(holder.appealBtn.getId());
			buyClick    = (OnBuyClick) convertView.getTag(holder.buyBtn.getId());
		}
		JSONObject json = data.optJSONObject(position);
		
		holder.nameView.setText(json.optString("name"));
		// A total_price of "25.00" is shown as "￥25.00".
		holder.moneyView.setText("￥"+json.optString("total_price"));
		holder.txtContentView.setText(json.optString("content"));
		holder.createTimeView.setText(json.optString("created_at")); 	
		
		ImageLoader.getInstance().displayImage(json.optString("profile_image_url"), holder.imageView, headerOptions);  
		
		// Every button is hidden first because a recycled row may still show buttons from its
		// earlier state; the switch below then reveals only the ones for this state.
		holder.evaluaBtn.setVisibility(View.GONE);
		holder.appealBtn.setVisibility(View.GONE);
		holder.deleteBtn.setVisibility(View.GONE);
		holder.buyBtn.setVisibility(View.GONE);  
		
		//订单状态（0 未付款 1未开始 2已取消 3 学习中 4 学完 5 过期）
		switch (json.optInt("state_code")) {
		case 0:
			holder.stateView.setText("未支付");
			holder.buyBtn.setVisibility(View.VISIBLE);
			holder.buyBtn.setText("立即支付");
			break;
		case 1:
			holder.stateView.setText("未开始学习");
			holder.deleteBtn.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.stateView.setText("已取消");
			holder.buyBtn.setVisibility(View.VISIBLE);
			holder.buyBtn.setText("重新购买");
			break;
		case 3:
			holder.stateView.setText("学习中");
			holder.appealBtn.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.stateView.setText("已学完");
			holder.evaluaBtn.setVisibility(View.VISIBLE);
			holder.appealBtn.setVisibility(View.VISIBLE);
			break;
		case 5:
			holder.stateView.setText("已过期");
			holder.buyBtn.setVisibility(View.VISIBLE);
			holder.buyBtn.setText("重新购买");
			break;
		default:
			break;			
		}

		// Any nonzero value counts as already evaluated, and the button is then disabled and
		// restyled; this runs for every state, even when the button is hidden.
		if (json.optInt("is_student_eval") != 0) {
			holder.evaluaBtn.setText("已评价");
			holder.evaluaBtn.setEnabled(false);
			holder.evaluaBtn.setBackgroundResource(R.drawable.btn_style10);
			holder.evaluaBtn.setTextColor(AppContext.resources().getColor(R.color.color14));
		}
		else {
			holder.evaluaBtn.setText("评价");
			holder.evaluaBtn.setEnabled(true);
			holder.evaluaBtn.setBackgroundResource(R.drawable.btn_style15);
			holder.evaluaBtn.setTextColor(AppContext.resources().getColor(R.color.color1));
		}
		
		//1 一对一课程
		if (json.optInt("teaching_way") == 1)
			holder.courseTypeIco.setImageResource(R.mipmap.course_order_oto);
		else 
			holder.courseTypeIco.setImageResource(R.mipmap.otol_bl_icon);
		
		//申诉状态（0未申诉 1申诉中  2 申诉成功 3未处理 4 已处理 5 拒绝申诉 ）
		switch (json.optInt("appeal_state")){
		case 0:
			holder.appealBtn.setText("申诉");
			holder.appealBtn.setEnabled(true);
			break;
		case 1:
			holder.appealBtn.setText("申诉中");
			holder.appealBtn.setEnabled(false);
			break;	
		case 2:
			holder.appealBtn.setText("申诉成功");
			holder.appealBtn.setEnabled(false);
			break;
		case 3:
			holder.appealBtn.setText("申诉未处理");
			holder.appealBtn.setEnabled(false);
			break;	
		case 4:
			holder.appealBtn.setText("申诉成功");
			holder.appealBtn.setEnabled(false);
			break;
		case 5:
			holder.appealBtn.setText("拒绝申诉");
			holder.appealBtn.setEnabled(false);
			break;
		}
				
		// Positions and the callback are set on every bind because the handlers travel with the
		// recycled view, and a listener set after the rows were built takes effect on their next
		// bind.
		deleteClick.setPosition(position);
		evaluaClick.setPosition(position);
		appealClick.setPosition(position);
		buyClick.setPosition(position);
		deleteClick.setCallback(listener);
		evaluaClick.setCallback(listener);
		appealClick.setCallback(listener);
		buyClick.setCallback(listener);
		return convertView;
	}
	
	
	/**
	 * Gets the clicked button and the row position, which indexes into getDataSource.
	 */
	public interface OnLessonItemClickListener {
		public void onDelete(View v, int position);
		public void onEvalua(View v, int position);
		public void onAppeal(View v, int position);
		public void onBuy(View v, int position);
	 
	}
}
