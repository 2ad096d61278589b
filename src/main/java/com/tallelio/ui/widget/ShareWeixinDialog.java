/*
 * Bottom sheet with three buttons. Two of them close the sheet and then call the matching listener
 * method; the third only closes it. The sheet is docked at full width with a transparent window
 * background, and its layout goes through AnimUtil.slideToUp as it is created. With no listener
 * set, the share buttons just close the sheet.
 */
package com.tallelio.ui.widget;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tallelio.R;
import com.tallelio.util.AnimUtil;

/**
 * Bottom sheet that asks where to share: a WeChat friend or the moments feed.
 */
public class ShareWeixinDialog extends DialogFragment {

    /**
     * Read when a button is clicked, so it may be set after the dialog is shown.
     */
    private ShareWeixinDialogListener mlistener;

    public interface ShareWeixinDialogListener {
        void sendFriend();

        void sendCircle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so it is docked at the bottom across the full width here.
        // The transparent background replaces the default dialog frame.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before any content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_share_weixin, container, false);
        view.findViewById(R.id.btn_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the sheet before the share starts. The callback still
                // runs because dismiss does not end this method.
                dismiss();
                if (mlistener != null) {
                    mlistener.sendFriend();
                }
            }
        });
        view.findViewById(R.id.btn_share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mlistener != null) {
                    mlistener.sendCircle();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        AnimUtil.slideToUp(view);
        return view;
    }

    /**
     * Arguments are attached while the fragment is new, because they cannot be set once the
     * fragment has been added and its state saved.
     */
    public static ShareWeixinDialog newInstance() {
        ShareWeixinDialog fragment = new ShareWeixinDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setShareWeixinDialogListener(ShareWeixinDialogListener listener) {
        this.mlistener = listener;
    }
}
