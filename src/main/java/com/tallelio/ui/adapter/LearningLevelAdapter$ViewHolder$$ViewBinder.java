/*
 * Fills the image, name, description and selected-mark fields of a LearningLevelAdapter row holder
 * by resource id through the finder, casting each to its field's type; unbind sets all four back
 * to null.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LearningLevelAdapter$ViewHolder$$ViewBinder<T extends LearningLevelAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the row lacks one of these ids, and
    // the quoted field name labels the failure.
    view = (View) finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = (View) finder.findRequiredView(source, R.id.txt_description, "field 'descriptionView'");
    target.descriptionView = (TextView) finder.castView(view, R.id.txt_description, "field 'descriptionView'");
    view = (View) finder.findRequiredView(source, R.id.img_selected, "field 'selectedView'");
    target.selectedView = (ImageView) finder.castView(view, R.id.img_selected, "field 'selectedView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.descriptionView = null;
    target.selectedView = null;
  }
}
