/*
 * A themed dialog inflated from its layout; the close button dismisses it, and there is no
 * listener of its own, so callers add one on the Dialog if they need to react.
 */
package com.tallelio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tallelio.R;

/**
 * Tells what a course hour is; "知道了" closes it.
 */
public class WhatTimeCourseDialog extends Dialog {

    public WhatTimeCourseDialog(Context context) {
        super(context, R.style.Theme_dialog);
        setContentView(R.layout.dialog_what_time_course);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns a new dialog that is not yet shown, the same as calling the constructor.
     */
    public static WhatTimeCourseDialog createBuilder(Context context) {
        return new WhatTimeCourseDialog(context);
    }
}
