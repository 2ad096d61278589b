/*
 * A full-width popup at the bottom of the screen with two share buttons. Each button dismisses the
 * popup and then calls the listener's sendFriend or sendCircle. A translucent dark background
 * fills the popup, and a touch below the menu area closes it. show() applies focus and input
 * settings and places the popup at the bottom.
 */
package com.tallelio.v17.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tallelio.R;

public class ShareWeixinPopupWindow extends PopupWindow {
	ViewGroup menuView;
	ViewGroup rootView;
	boolean isBack;

	private EditText[] texts;

	private ShareWeixinPopupWindowListener mlistener;

	public ShareWeixinPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 将要弹出的布局文件解析出来
		rootView = (ViewGroup) inflater.inflate(R.layout.popwindow_share, null);
		menuView = (ViewGroup) rootView.findViewById(R.id.menu);

		this.setContentView(rootView);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Black with alpha 0xB0 out of 0xFF, so the content behind stays partly visible.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);

		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN is checked, with y measured from the top of rootView. Example:
				// if the menu is 300 px high, a touch at y=420 dismisses and a touch at y=120 does
				// not.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					float y = event.getY();
					if (y > menuView.getHeight()) {
						dismiss();
					}
				}
				// Returning false leaves the event to the view's own handling, so the buttons
				// inside still get their clicks.
				return false;
			}
		});
		
		// The popup closes before the listener runs, and setSharePopupListener must have been
		// called first.
		rootView.findViewById(R.id.btn_share_friend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				mlistener.sendFriend();
			}
		});
		rootView.findViewById(R.id.btn_share_circle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				mlistener.sendCircle();
			}
		});

	}

	public ShareWeixinPopupWindow show() {
		setFocusable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// Each call sets the whole mode, so this second call replaces the first and only
		// ADJUST_RESIZE stays in effect.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Gravity.BOTTOM with zero offsets pins the popup to the bottom edge. The method returns
		// this so the call can be chained.
		showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
		return this;
	};

	public void setSharePopupListener(ShareWeixinPopupWindowListener listener) {
		this.mlistener = listener;
	}

	public interface ShareWeixinPopupWindowListener {
		public void sendFriend();
		public void sendCircle();

	}

}
