/*
 * A popup offering two filter options. Tapping one reports the option's displayed text with a type
 * code (0 for the txt_course view, 1 for txt_teacher) to OnSelectedListener and then closes the
 * popup. It wraps its content size and is focusable.
 */
package com.tallelio.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelio.R;

public class SearchFilterPopupWindow extends PopupWindow {

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * title is the tapped option's visible text; type is 0 or 1 depending on which view was
     * tapped.
     */
    public interface OnSelectedListener{
        void onChange(String title,int type);
    }

    OnSelectedListener listener;

    public SearchFilterPopupWindow(Activity context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.window_search_filter, null);

        TextView courseBtn = (TextView) v.findViewById(R.id.txt_course);
        TextView teacherBtn = (TextView) v.findViewById(R.id.txt_teacher);

        courseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView text =(TextView) v;
                // The listener is not null-checked, so setOnSelectedListener must be called before
                // the popup is shown.
                listener.onChange(text.getText().toString(),0);
                SearchFilterPopupWindow.this.dismiss();
            }
        });

        teacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView text =(TextView) v;
                listener.onChange(text.getText().toString(),1);
                SearchFilterPopupWindow.this.dismiss();
            }
        });

        setContentView(v);
        setWidth(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable plus a non-null background lets an outside touch or the back key dismiss the
        // popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
    }
}
