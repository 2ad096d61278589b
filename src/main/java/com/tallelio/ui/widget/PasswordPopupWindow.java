/*
 * Shows a bottom-anchored popup that collects a payment password typed into six EditText boxes,
 * moving focus forward as each box fills and back as boxes are cleared. Only one box is focusable
 * at a time, and each box's text watcher and key listener share the isBack flag, which the watcher
 * checks before jumping back from an emptied box. When the last box gets text, the boxes' text is
 * joined, the window is dismissed, the listener gets onClose and then onFinish, and the boxes are
 * reset with focus on the first. Nothing appears until show() is called, and a forgot-password
 * button opens PayUpdatePassActivity.
 */
package com.tallelio.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tallelio.R;
import com.tallelio.ui.activity.PayUpdatePassActivity;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

/**
 * 支付弹出框
 */

public class PasswordPopupWindow extends PopupWindow {

	private View mMenuView;
	private PassworldPopupListener mlistener;
	private EditText[] texts;
	public PasswordPopupWindow(final Activity context) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_password, null);
		setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth( LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight( LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		View close = mMenuView.findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlistener.onClose();
				dismiss();
			}
		});
		// Indexes 0 to 5 match the layout ids et_0 to et_5, and the focus logic below relies on
		// this order.
		texts=new EditText[6];
		texts[0]=(EditText) mMenuView.findViewById(R.id.et_0);
		texts[1]=(EditText) mMenuView.findViewById(R.id.et_1);
		texts[2]=(EditText) mMenuView.findViewById(R.id.et_2);
		texts[3]=(EditText) mMenuView.findViewById(R.id.et_3);
		texts[4]=(EditText) mMenuView.findViewById(R.id.et_4);
		texts[5]=(EditText) mMenuView.findViewById(R.id.et_5);

		for (int i=0;i<texts.length;i++){
			// The loop variable cannot be captured by the anonymous listeners, so each box's
			// listeners get their own final copy of its index.
			final int curIndex=i;
			texts[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					TLog.log("onTextChanged");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					TLog.log("beforeTextChanged");
				}

				@Override
				public void afterTextChanged(Editable s) {

					int nextIndex =curIndex;
					// An emptied box sends focus to the previous box only when the last key event
					// was not a delete release; when isBack is true, nextIndex stays at curIndex
					// and focus remains here.
					if (texts[curIndex].getText().length()==0){
						if (!isBack) {
							nextIndex = curIndex - 1;
							if (nextIndex < 0) {
								TLog.log("都没了");
								return;
							}
						}
					}else{
						nextIndex=curIndex+1;
						// Filling box 5 gives index 6, which is past the end, so input is
						// complete. Without a listener nothing is collected and the last box keeps
						// its text and focus.
						if (nextIndex>=texts.length){
							if (mlistener!=null){
								TLog.log("输入随后一个了");
								StringBuffer sb=new StringBuffer();
								for (int i=0;i<texts.length;i++){
									// Only boxes that hold text are appended; the rest add nothing
									// to the result.
									if (texts[i].getText().length()>0) {
										sb.append(texts[i].getText());
									}
								}
								dismiss();
								TDevice.hideSoftKeyboard(texts[5]);
								mlistener.onClose();
								mlistener.onFinish(sb.toString());
								// Each setText("") fires that box's watcher, which may shift
								// focus, so the focus reset comes after the clearing and forces
								// focus back to box 0.
								for (int i=0;i<texts.length;i++){
									texts[i].setText("");
								}
								for (int i=0;i<texts.length;i++){
									texts[i].setFocusable(false);
									texts[i].setFocusableInTouchMode(false);
								}
								texts[0].setFocusable(true);
								texts[0].setFocusableInTouchMode(true);
								texts[0].requestFocus();
								texts[0].requestFocusFromTouch();
							}
							return;
						}
					}

					TLog.log("afterTextChanged："+curIndex +" "+nextIndex);

					texts[curIndex].setFocusable(false);
					texts[curIndex].setFocusableInTouchMode(false);
					texts[nextIndex].setFocusable(true);
					texts[nextIndex].setFocusableInTouchMode(true);
					texts[nextIndex].requestFocus();
					texts[nextIndex].requestFocusFromTouch();


				}
			});
			texts[i].setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Both the down and up events of the delete key are consumed here, so the
					// EditText's own deletion never runs; the deletion is done by hand, once, on
					// the up event.
					if (keyCode==KeyEvent.KEYCODE_DEL){
						int nextIndex =curIndex;
						if (event.getAction()==KeyEvent.ACTION_UP) {
							// In an already empty box, delete clears the previous box and moves
							// focus there; in a filled box it only clears that box's text.
							if (texts[curIndex].length()==0) {
								TLog.log("后退");
								nextIndex = curIndex - 1;
								if (nextIndex < 0) {
									TLog.log("都没了");
									return true;
								}

								texts[curIndex].setFocusable(false);
								texts[curIndex].setFocusableInTouchMode(false);
								texts[nextIndex].setText("");
								texts[nextIndex].setFocusable(true);
								texts[nextIndex].setFocusableInTouchMode(true);
								texts[nextIndex].requestFocus();
								texts[nextIndex].requestFocusFromTouch();
							}else{
								texts[curIndex].setText("");
								TLog.log("删除");
							}
							isBack=true;
						}
						return true;
					}
					// Any other key clears isBack and returns false, so the EditText handles it as
					// usual.
					isBack=false;
					return false;
				}
			});
			// Every box starts out unfocusable; only box 0 is enabled after the loop, so taps
			// cannot jump to a later box.
			texts[i].setFocusable(false);
			texts[i].setFocusableInTouchMode(false);

		}
		texts[0].setFocusable(true);
		texts[0].setFocusableInTouchMode(true);
		texts[0].requestFocus();
		texts[0].requestFocusFromTouch();

		View forGet = mMenuView.findViewById(R.id.btn_foget);
		forGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mlistener.onClose();
				Intent reg=new Intent(v.getContext(), PayUpdatePassActivity.class);
				context.startActivity(reg);
			}
		});

	}

	/**
	 * Set on a delete key release and cleared by any other key event; read by the text watchers.
	 */
	boolean isBack;

	/**
	 * Returns this so that calls can be chained. The second setSoftInputMode call replaces the
	 * mode set by the first.
	 */
	public PasswordPopupWindow show(){
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(mMenuView, Gravity.BOTTOM, 0, 0);
		if (mlistener!=null){
			mlistener.onShow();
		}
		return this;
	}

	public void setPasswordPopupListener(PassworldPopupListener listener){
		this.mlistener=listener;
	}
	/**
	 * onShow is called from show(); onClose is called when the window closes through the close
	 * button, the forgot button or completion; onFinish receives the joined text of the boxes.
	 */
	public interface PassworldPopupListener{
		void onShow();
		void onFinish(String password);
		void onClose();
	}
}
