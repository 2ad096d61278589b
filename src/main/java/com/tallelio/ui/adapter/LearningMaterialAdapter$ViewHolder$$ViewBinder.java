package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LearningMaterialAdapter$ViewHolder$$ViewBinder<T extends LearningMaterialAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each bound id must exist in the layout, or findRequiredView throws and names the field in its
   * message; castView then checks that the view has the field's type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.txt_size, "field 'sizeView'");
    target.sizeView = finder.castView(view, R.id.txt_size, "field 'sizeView'");
    view = finder.findRequiredView(source, R.id.icon_file, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon_file, "field 'iconView'");
  }

  /**
   * Clears every reference set by bind so the holder no longer keeps the views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.titleView = null;
    target.timeView = null;
    target.sizeView = null;
    target.iconView = null;
  }
}
