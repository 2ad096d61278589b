/*
 * Connects a NewCirclePublishActivity to its layout. bind looks up the image grid, the theme label
 * and the title and content text views by id and stores them in the activity's fields. It then
 * attaches click handlers that forward taps on the two title bar text views and the type row to
 * onSendPublish, onCencal and optionType. unbind clears the four view fields again.
 */
package com.tallelio.ui.circle.v195;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class NewCirclePublishActivity$$ViewBinder<T extends NewCirclePublishActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field or method when the id is
        // absent from the layout, so every id used here must exist in the activity's layout.
        view = finder.findRequiredView(source, R.id.gv, "field 'gv'");
        target.gv = finder.castView(view, R.id.gv, "field 'gv'");
        view = finder.findRequiredView(source, R.id.type_text, "field 'textView'");
        target.textView = finder.castView(view, R.id.type_text, "field 'textView'");
        view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.txt_content, "field 'contentView'");
        target.contentView = finder.castView(view, R.id.txt_content, "field 'contentView'");
        view = finder.findRequiredView(source, R.id.title_bar_right_textview, "method 'onSendPublish'");
        // The debouncing listener drops a tap that arrives in the same main-thread frame as the
        // previous one, so a quick double tap on the send button starts publishing once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendPublish();
            }
        });
        view = finder.findRequiredView(source, R.id.title_bar_left_textview, "method 'onCencal'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCencal();
            }
        });
        view = finder.findRequiredView(source, R.id.type_layout, "method 'optionType'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.optionType();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.gv = null;
        target.textView = null;
        target.titleView = null;
        target.contentView = null;
    }
}
