/*
 * Builds a themed dialog from its layout, and the close button there only dismisses it. Every way
 * of dismissing then passes through one dismiss listener, which calls the CloseListener if one is
 * set. The listener is read only at dismissal, so it can be set or replaced any time before the
 * dialog closes.
 */
package com.tallelio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tallelio.R;

/**
 * Tells a student how a lesson goes, the first time the lesson button is tapped. Closing it (the
 * button, Back or a tap outside) calls the CloseListener.
 */
public class WhatLessonDialog extends Dialog {

    public interface CloseListener {
        void onClose();
    }

    private CloseListener closeListener;

    public WhatLessonDialog(Context context) {
        super(context, R.style.Theme_dialog);
        setContentView(R.layout.dialog_what_lesson);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Hooking dismissal rather than the button alone means Back and outside taps notify the
        // listener as well.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }
}
