/*
 * Fills the fields of a LessonListAdapter.ViewHolder from a lesson row through ButterKnife's
 * Finder. bind looks up each of the eleven required views by id in the source and casts it into
 * the matching holder field. unbind sets the same eleven fields back to null. The holder's fields
 * are only usable after bind has run on that holder.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LessonListAdapter$ViewHolder$$ViewBinder<T extends LessonListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the id is missing from the
    // source, and castView turns the found view into the field's declared type, here ImageView.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_content, "field 'txtContentView'");
    target.txtContentView = finder.castView(view, R.id.txt_content, "field 'txtContentView'");
    view = finder.findRequiredView(source, R.id.txt_money, "field 'moneyView'");
    target.moneyView = finder.castView(view, R.id.txt_money, "field 'moneyView'");
    view = finder.findRequiredView(source, R.id.txt_create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.txt_create_time, "field 'createTimeView'");
    // The four action buttons are held as TextView fields, so castView casts them to TextView
    // whatever their layout tag is.
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'deleteBtn'");
    target.deleteBtn = finder.castView(view, R.id.btn_delete, "field 'deleteBtn'");
    view = finder.findRequiredView(source, R.id.btn_evalua, "field 'evaluaBtn'");
    target.evaluaBtn = finder.castView(view, R.id.btn_evalua, "field 'evaluaBtn'");
    view = finder.findRequiredView(source, R.id.btn_appeal, "field 'appealBtn'");
    target.appealBtn = finder.castView(view, R.id.btn_appeal, "field 'appealBtn'");
    view = finder.findRequiredView(source, R.id.btn_buy, "field 'buyBtn'");
    target.buyBtn = finder.castView(view, R.id.btn_buy, "field 'buyBtn'");
    view = finder.findRequiredView(source, R.id.txt_state, "field 'stateView'");
    target.stateView = finder.castView(view, R.id.txt_state, "field 'stateView'");
    view = finder.findRequiredView(source, R.id.course_type_ico, "field 'courseTypeIco'");
    target.courseTypeIco = finder.castView(view, R.id.course_type_ico, "field 'courseTypeIco'");
  }

  @Override public void unbind(final T target) {
    // Clears every field that bind filled, so the holder drops its references to the row's views.
    target.imageView = null;
    target.nameView = null;
    target.txtContentView = null;
    target.moneyView = null;
    target.createTimeView = null;
    target.deleteBtn = null;
    target.evaluaBtn = null;
    target.appealBtn = null;
    target.buyBtn = null;
    target.stateView = null;
    target.courseTypeIco = null;
  }
}
