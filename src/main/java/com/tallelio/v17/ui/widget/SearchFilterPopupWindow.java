/*
 * A popup offering two text choices. A tap sends the tapped view's text and a type code to the
 * OnSelectedListener, then dismisses the popup. It sizes itself to its content and is focusable
 * with a background, so the back key can close it.
 */
package com.tallelio.v17.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelio.R;

public class SearchFilterPopupWindow extends PopupWindow {

	OnSelectedListener listener;

	public SearchFilterPopupWindow(Activity context) {
		super(context);
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 将要弹出的布局文件解析出来
		View view = inflater.inflate(R.layout.window_search_filter, null);
		TextView courseBtn = (TextView) view.findViewById(R.id.txt_course);
		TextView teacherBtn = (TextView) view.findViewById(R.id.txt_teacher);
		// The course entry reports type 0. A listener must be set before any tap.
		courseBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The listener gets the label as displayed, so a changed label in the layout
				// changes the string it receives.
				TextView text = (TextView) v;
				listener.onChange(text.getText().toString(), 0);
				dismiss();
			}
		});
		teacherBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TextView text = (TextView) v;
				listener.onChange(text.getText().toString(), 1);
				dismiss();
			}
		});

		this.setContentView(view);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		/*
		 * LayoutParams.WRAP_CONTENT: 该常量值是-2，该值赋给width参数时，代表让系统动态计算窗口宽度，
		 * 系统会根据窗口内容计算出合适的宽度。
		 * LayoutParams.FILL_PARENT: 该常量值是-1， 该值赋给width参数时，
		 * 用于控制窗口的宽度刚好填满父容器。
		 * LayoutParams.MATCH_PARENT: 该常量值是-1，功能与上面的FILL_PARENT完全相同。
		 */
		// 能够获取焦点
		setFocusable(true);
		// 设置背景，不设置无法使用BACK
		setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * type is 0 for the txt_course entry and 1 for the txt_teacher entry.
	 */
	public interface OnSelectedListener {
		void onChange(String text, int type);
	}

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

}
