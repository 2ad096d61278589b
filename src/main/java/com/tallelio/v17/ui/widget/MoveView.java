/*
 * Keeps one shared instance that puts a caller's view into its own system window through
 * WindowManager and lets the user drag that window around. getCreatView lazily builds the
 * instance, and the constructor prepares layout parameters anchored at the top-left.
 * addViewToScreen attaches a TouchListener, sets the start position and adds the view. The
 * listener then moves the window by writing into the same layoutParams object the instance owns.
 * It reports a short touch to the listener given to setOnClickListener. removeViewToScrenn
 * detaches the view again.
 */
package com.tallelio.v17.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tallelio.util.TLog;

/**
 * 拖动的杂项
 * 
 * 
 */
public class MoveView {
	/**
	 * Set only by getCreatView, so every caller of that method shares this object and its
	 * layoutParams.
	 */
	protected static MoveView mCreatView;
	private Context mContext;
	// 定义浮动窗口布局
	private View moveView;
	// 创建浮动窗口设置布局参数的对象
	public WindowManager.LayoutParams layoutParams;
	public WindowManager mWm;
	public static final String Tag = "CreatView";

	View.OnClickListener listener;
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Remembers where the finger touched inside the view, so the window follows the finger without
	 * jumping.
	 */
	class TouchListener implements View.OnTouchListener {

		float mTouchStartX;
		float mTouchStartY;
		float x;
		float y;
		int top;
		
		private long startTime; // 起始触动时间

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			x = event.getRawX();
			// top keeps its default 0 in this code, so y is the raw screen Y.
			y = event.getRawY() - top;
			TLog.log("startP", "startX" + mTouchStartX + "====startY"
					+ mTouchStartY);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// getX and getY are relative to the view. Example: down at raw (200,600) with
				// local (20,30), then a move to raw (250,700) places the window at x=230, y=670.
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				TLog.log("startP", "startX" + mTouchStartX + "====startY"
						+ mTouchStartY);
				startTime = System.currentTimeMillis(); // 获取起始触动时间
				break;

			case MotionEvent.ACTION_MOVE:
				layoutParams.x = (int) (x - mTouchStartX);
				layoutParams.y = (int) (y - mTouchStartY);
				mWm.updateViewLayout(v, layoutParams);
				break;
			case MotionEvent.ACTION_UP:
				long endTime = System.currentTimeMillis(); // 获取结束触动时间
				// Any touch shorter than 300 ms counts as a click, however far the finger moved.
				if ((endTime - startTime) < 300) {
					TLog.log("点击浮框=======");
					if (listener != null) {
						listener.onClick(v);
					}
				}
				// The last position is applied again on release, and the offsets go back to 0 for
				// the next gesture.
				layoutParams.x = (int) (x - mTouchStartX);
				layoutParams.y = (int) (y - mTouchStartY);
				mWm.updateViewLayout(v, layoutParams);
				mTouchStartY = mTouchStartX = 0;
				break;
			}
			// Consuming every event keeps the later MOVE and UP events coming to this listener.
			return true;
		}
	}

	/**
	 * 构建方法
	 * 
	 * @param context
	 */
	public MoveView(Context context) {
		this.mContext = context;
		mWm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		// A TYPE_PHONE window floats over other apps, and FLAG_NOT_FOCUSABLE leaves key input to
		// the windows behind it. LEFT|TOP gravity makes x and y pixel offsets from the top-left
		// corner.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 取得CreatView的方法
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static MoveView getCreatView(Context context) {
		// synchronized so that concurrent first calls still create one instance. Only the context
		// from the first call is kept, and later contexts are ignored.
		Log.d(Tag, "getCreatView");
		if (mCreatView == null)
			mCreatView = new MoveView(context);
		return mCreatView;
	}

	/**
	 * 添加浮动窗口到屏幕显示的方法
	 * 
	 * @param view
	 * @return
	 */
	public MoveView addViewToScreen(View view) {
		Log.d(Tag, "addViewToScreen");
		moveView = view;
		// 设置touchListener
		moveView.setOnTouchListener(new TouchListener());
		// Each added view starts at x=50, y=500 pixels from the top-left.
		layoutParams.y = 500;
		layoutParams.x = 50;
		// Any exception from addView is printed and swallowed, and the instance is still returned
		// for chaining.
		try {
			// 加入到屏幕中
			mWm.addView(moveView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 将浮动窗口从屏幕中移除的方法
	 * 
	 * @param view
	 */
	public void removeViewToScrenn(View view) {
		// Failures such as removing a view that is not attached are only printed.
		try {
			// 从屏幕中移除
			mWm.removeView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
