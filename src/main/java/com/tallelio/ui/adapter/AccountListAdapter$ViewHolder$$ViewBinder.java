/*
 * Binds the five view fields of an AccountListAdapter row holder to views with matching ids inside
 * a source layout, and clears those fields again on unbind.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class AccountListAdapter$ViewHolder$$ViewBinder<T extends AccountListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up with findRequiredView and then cast to its declared type; the quoted
   * field name goes into the error raised when an id is missing or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.txt_description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.txt_fee, "field 'feeView'");
    target.feeView = finder.castView(view, R.id.txt_fee, "field 'feeView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.txt_time, "field 'createTimeView'");
  }

  /**
   * Nulling every field drops the holder's references to the row views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.descriptionView = null;
    target.feeView = null;
    target.createTimeView = null;
  }
}
