/*
 * Builds a full-screen popup with action, delete and cancel buttons. The caller supplies the
 * action and delete listeners, while cancel only dismisses. The popup is focusable, closes on
 * outside touches, and uses a tinted backdrop and the take_photo_anim animation.
 */
package com.tallelio.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelio.R;

public class CircleBottmPopWin extends PopupWindow {

	private View view;
	
	private TextView btn_action;
	private TextView btn_delete;
	private TextView btn_cencal;

	private Context mContext;
	
	/**
	 * The first listener goes to the action button and the second to the delete button. Neither of
	 * them dismisses the popup, so callers close it themselves.
	 */
	public CircleBottmPopWin(Context mContext,View.OnClickListener itemsOnClick,View.OnClickListener listener) {

		view = LayoutInflater.from(mContext).inflate(R.layout.circle_bttom_dialog_item_layout, null);

		btn_action = (TextView) view.findViewById(R.id.btn_action);
		btn_delete = (TextView) view.findViewById(R.id.btn_delete);
		btn_cencal = (TextView) view.findViewById(R.id.btn_cencal);

		btn_cencal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		btn_action.setOnClickListener(itemsOnClick);
		btn_delete.setOnClickListener(listener);


		this.setOutsideTouchable(true);
		// 触摸位置在选择框上方时关闭弹出框
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Releasing a touch above the top edge of pop_layout closes the popup; with a top
				// of 800 px, lifting at y=300 dismisses it. The handler returns true, so the root
				// consumes every touch that reaches it.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		this.setContentView(view);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.take_photo_anim);
	}

}
