/*
 * A dialog that shows a fee and a title from the dialog_red_package layout. A tap anywhere on its
 * content calls the registered listener's onReadPackageClick. The layout is inflated in the
 * constructor, so setFee and setTitle work before the dialog is shown. On tablets the width is
 * capped at 360 dp.
 */
package com.tallelio.v17.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

public class RedPackageDialog extends Dialog {

	private Context context = null;
	private View contentView;
	private RedPackagePopupWindowListener mlistener;
	TextView feeView;
	TextView titleView;

	public RedPackageDialog(Context context) {
		super(context, R.style.Theme_dialog);
		this.context = context;
		setDialogContentView();
	}

	/**
	 * Builds a WhatTimeCourseDialog for the given context.
	 */
	public static WhatTimeCourseDialog createBuilder(Context context) {
		return new WhatTimeCourseDialog(context);
	}

	public void setDialogContentView() {

		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_red_package, null);
		this.setContentView(contentView);
		
		
		feeView = (TextView) contentView.findViewById(R.id.txt_fee);
		titleView = (TextView) contentView.findViewById(R.id.txt_title);
		
		// setRedPackagePopupListener must be called before the first tap, or mlistener is null
		// when the click arrives.
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TLog.log("领取红包");
				mlistener.onReadPackageClick();
			}
		});
	}

	public View getContentView() {
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Example: on a tablet, 360 dp becomes okWidth pixels, which is applied only if it is
		// narrower than the screen. Phones keep the width from the theme.
		if (TDevice.isTablet()) {
			int okWidth = (int) TDevice.dpToPixel(360);
			if (okWidth < TDevice.getScreenWidth()) {
				WindowManager.LayoutParams lp = this.getWindow().getAttributes();
				lp.width = okWidth;
				this.getWindow().setAttributes(lp);
			}
		}
	}

	public interface RedPackagePopupWindowListener {
		public void onReadPackageClick();
	}

	public void setFee(String fee) {
		feeView.setText(fee);
	}

	/**
	 * This takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence). A
	 * call with a String picks this method and writes to the layout's title text instead of the
	 * window title.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setRedPackagePopupListener(
			RedPackagePopupWindowListener listener) {
		this.mlistener = listener;
	}
}
