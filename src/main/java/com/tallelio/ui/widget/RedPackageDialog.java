/*
 * Shows a fee amount with a close button in a themed dialog. The content is inflated in the
 * constructor, so setFee works before show(). The close button forwards to the
 * CancelPackagePopupWindowListener and does not dismiss the dialog itself. On tablets the window
 * width is capped at 360dp when that fits the screen.
 */
package com.tallelio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.util.TDevice;

/**
 *红包弹出框
 */
public class RedPackageDialog extends Dialog {
    private Context context = null;


    public RedPackageDialog(Context context) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        // Inflating here, not in onCreate, makes feeView exist as soon as the dialog is
        // constructed.
        setDialogContentView();
    }

    public static WhatTimeCourseDialog createBuilder(Context context) {
        return new WhatTimeCourseDialog(context);
    }

    private View contentView;

    public void setDialogContentView() {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_red_packages, null);
        setContentView(contentView);
        //确定红包金额
        feeView = (TextView) contentView.findViewById(R.id.txt_fee);
        //设置点击关闭按钮
        shut_down= (ImageView) contentView.findViewById(R.id.shut_down);
        shut_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check: setCanRedPackagePopupListener must be called before the close
                // button can be tapped.
                listeners.onCancelReadPackageClick();
            }
        });
    }

    private ImageView shut_down;
    TextView feeView;


    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (TDevice.isTablet()) {
            int width = (int) TDevice.dpToPixel(360);// 平板上这个dialog的宽固定为360
            // Applied only when narrower than the screen. At density 2, 360dp is 720px and is used
            // only if the screen is wider than 720px.
            if (width < TDevice.getScreenWidth()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = width;
                getWindow().setAttributes(lp);
            }
        }
    }

    public void setTitle(String msg) {
    }

    public void setFee(String fee) {
        // Prefixes the yuan sign to the given text as is; "8.8" shows "￥8.8".
        feeView.setText("￥"+fee);
    }

    //监听红包弹出框的点击事件
    public interface RedPackagePopupWindowListener {

        void onReadPackageClick();
    }
    //监听红包弹出框的关闭事件
    public interface CancelPackagePopupWindowListener {

        void onCancelReadPackageClick();
    }
    private CancelPackagePopupWindowListener listeners;
    public void setCanRedPackagePopupListener(CancelPackagePopupWindowListener listener) {
        this.listeners = listener;
    }
}
