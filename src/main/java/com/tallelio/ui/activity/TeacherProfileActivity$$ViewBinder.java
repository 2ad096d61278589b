/*
 * Connects a TeacherProfileActivity's view fields and its send handler to the views in its layout.
 * bind looks up each required view by id, casts it to the field's type, assigns it, and wires
 * btn_send to doSend; unbind clears the four fields again.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class TeacherProfileActivity$$ViewBinder<T extends TeacherProfileActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'listView'");
        target.listView = finder.castView(view, R.id.listview, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.btn_what, "field 'btnWhat'");
        target.btnWhat = finder.castView(view, R.id.btn_what, "field 'btnWhat'");
        view = (View) finder.findRequiredView(source, R.id.btn_start_lesson, "field 'startLessonBtn'");
        // startLessonBtn is declared as a plain View, so the found view is assigned without a
        // cast.
        target.startLessonBtn = view;
        view = (View) finder.findRequiredView(source, R.id.btn_start_lesson_text, "field 'startLessonText'");
        target.startLessonText = finder.castView(view, R.id.btn_start_lesson_text, "field 'startLessonText'");
        view = (View) finder.findRequiredView(source, R.id.btn_send, "method 'doSend'");
        // DebouncingOnClickListener filters rapid repeated clicks before doClick forwards to
        // doSend.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doSend();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the four fields are cleared; the click listener stays on btn_send.
        target.listView = null;
        target.btnWhat = null;
        target.startLessonBtn = null;
        target.startLessonText = null;
    }
}
