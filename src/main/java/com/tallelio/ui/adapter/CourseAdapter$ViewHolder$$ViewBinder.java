/*
 * Fills the view fields of a CourseAdapter row holder from an inflated row and clears them again.
 * bind looks up each field's view by resource id through the finder, then casts it to the field's
 * declared type; unbind sets the same five fields back to null.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CourseAdapter$ViewHolder$$ViewBinder<T extends CourseAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from the source, and
    // the quoted field name labels that failure.
    view = (View) finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = (View) finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = (TextView) finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = (View) finder.findRequiredView(source, R.id.course_fee, "field 'coursefeeView'");
    target.coursefeeView = (TextView) finder.castView(view, R.id.course_fee, "field 'coursefeeView'");
    view = (View) finder.findRequiredView(source, R.id.discount_fee, "field 'discountfeeView'");
    target.discountfeeView = (TextView) finder.castView(view, R.id.discount_fee, "field 'discountfeeView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.timeView = null;
    target.coursefeeView = null;
    target.discountfeeView = null;
  }
}
