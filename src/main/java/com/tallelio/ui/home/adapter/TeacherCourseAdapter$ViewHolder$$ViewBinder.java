/*
 * Fills the fields of a TeacherCourseAdapter.ViewHolder from a row view through ButterKnife. bind
 * looks up each required view by id inside source and casts it to the field's type, and unbind
 * clears the same seven fields.
 */
package com.tallelio.ui.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.wefika.flowlayout.FlowLayout;

public class TeacherCourseAdapter$ViewHolder$$ViewBinder<T extends TeacherCourseAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from source,
    // so the row layout must contain all seven ids.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_teachingage, "field 'teachingageView'");
    target.teachingageView = finder.castView(view, R.id.txt_teachingage, "field 'teachingageView'");
    view = finder.findRequiredView(source, R.id.fy_tags_three, "field 'tagViews'");
    target.tagViews = finder.castView(view, R.id.fy_tags_three, "field 'tagViews'");
    // btnState is declared as a plain View, so the found view is assigned without a castView call.
    view = finder.findRequiredView(source, R.id.btn_state, "field 'btnState'");
    target.btnState = view;
    view = finder.findRequiredView(source, R.id.btn_state_price, "field 'btnStatePrice'");
    target.btnStatePrice = finder.castView(view, R.id.btn_state_price, "field 'btnStatePrice'");
    view = finder.findRequiredView(source, R.id.btn_state_txt, "field 'btnStateTxt'");
    target.btnStateTxt = finder.castView(view, R.id.btn_state_txt, "field 'btnStateTxt'");
  }

  /**
   * Nulling every field drops the holder's references to the row's views; the fields stay null
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.teachingageView = null;
    target.tagViews = null;
    target.btnState = null;
    target.btnStatePrice = null;
    target.btnStateTxt = null;
  }
}
