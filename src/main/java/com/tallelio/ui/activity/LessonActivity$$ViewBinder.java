/*
 * Connects a LessonActivity's view fields and click handlers to the views of a layout source
 * through ButterKnife. bind looks up each id with findRequiredView, then castView stores the typed
 * view in the matching field of the target. Three further views are only looked up so that clicks
 * on them can be forwarded to the activity's onStopLesson, onOpenPdf and onClosePdf. unbind sets
 * the eight fields back to null but leaves those click listeners on their views.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.chat.widget.SimapleChatKeyboard;

public class LessonActivity$$ViewBinder<T extends LessonActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. The description string (for example "field 'listView'") is what
   * ButterKnife reports if an id is missing from the source or its view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.bar_head, "field 'teacherHeadView'");
    target.teacherHeadView = finder.castView(view, R.id.bar_head, "field 'teacherHeadView'");
    view = finder.findRequiredView(source, R.id.bar_txt_name, "field 'teacherNameView'");
    target.teacherNameView = finder.castView(view, R.id.bar_txt_name, "field 'teacherNameView'");
    view = finder.findRequiredView(source, R.id.bar_txt_time, "field 'lessonTimeView'");
    target.lessonTimeView = finder.castView(view, R.id.bar_txt_time, "field 'lessonTimeView'");
    view = finder.findRequiredView(source, R.id.bar_btn_collapse, "field 'barCollapseBtn'");
    target.barCollapseBtn = finder.castView(view, R.id.bar_btn_collapse, "field 'barCollapseBtn'");
    view = finder.findRequiredView(source, R.id.bar_btn_call, "field 'barCallBtn'");
    target.barCallBtn = finder.castView(view, R.id.bar_btn_call, "field 'barCallBtn'");
    view = finder.findRequiredView(source, R.id.chat_msg_input_box, "field 'box'");
    target.box = finder.castView(view, R.id.chat_msg_input_box, "field 'box'");
    view = finder.findRequiredView(source, R.id.pdf_content, "field 'pdfContentView'");
    target.pdfContentView = finder.castView(view, R.id.pdf_content, "field 'pdfContentView'");
    // These three views are not stored on the target. Each listener captures target, so a click
    // calls the activity method directly, and DebouncingOnClickListener drops further clicks until
    // the current one has been dispatched.
    view = finder.findRequiredView(source, R.id.bar_btn_stop, "method 'onStopLesson'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStopLesson();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_open_pef, "method 'onOpenPdf'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOpenPdf();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_close_pdf, "method 'onClosePdf'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClosePdf();
      }
    });
  }

  /**
   * Only the eight bound fields are cleared. The listeners set in bind keep their reference to
   * target for as long as the views exist.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.teacherHeadView = null;
    target.teacherNameView = null;
    target.lessonTimeView = null;
    target.barCollapseBtn = null;
    target.barCallBtn = null;
    target.box = null;
    target.pdfContentView = null;
  }
}
