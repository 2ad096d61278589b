/*
 * Fills the six view fields of an EvaluationListAdapter row holder from an inflated row by
 * resource id, and unbind clears them. The field names do not follow the ids: typeView comes from
 * txt_lesson_time, contentView from txt_title and timeView from txt_price.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class EvaluationListAdapter$ViewHolder$$ViewBinder<T extends EvaluationListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = (View) finder.findRequiredView(source, R.id.txt_lesson_time, "field 'typeView'");
    // castView fails unless the view with id txt_lesson_time is a RatingBar, so the layout must
    // use that widget for this id.
    target.typeView = (RatingBar) finder.castView(view, R.id.txt_lesson_time, "field 'typeView'");
    view = (View) finder.findRequiredView(source, R.id.txt_title, "field 'contentView'");
    target.contentView = (TextView) finder.castView(view, R.id.txt_title, "field 'contentView'");
    view = (View) finder.findRequiredView(source, R.id.txt_price, "field 'timeView'");
    target.timeView = (TextView) finder.castView(view, R.id.txt_price, "field 'timeView'");
    view = (View) finder.findRequiredView(source, R.id.txt_evalua_text, "field 'evaluaView'");
    target.evaluaView = (TextView) finder.castView(view, R.id.txt_evalua_text, "field 'evaluaView'");
  }

  /**
   * After unbind the holder's fields are null, so the holder must be bound again before getView
   * uses it.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.typeView = null;
    target.contentView = null;
    target.timeView = null;
    target.evaluaView = null;
  }
}
