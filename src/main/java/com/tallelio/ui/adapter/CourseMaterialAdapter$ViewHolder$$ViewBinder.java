/*
 * Fills the title, size and icon fields of a CourseMaterialAdapter row holder by resource id
 * through the finder, casting each to its field's type, and unbind sets all three back to null.
 * findRequiredView fails rather than returning null when an id is missing, and it names the field
 * in that failure.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CourseMaterialAdapter$ViewHolder$$ViewBinder<T extends CourseMaterialAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = (TextView) finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = (View) finder.findRequiredView(source, R.id.txt_size, "field 'sizeView'");
    target.sizeView = (TextView) finder.castView(view, R.id.txt_size, "field 'sizeView'");
    view = (View) finder.findRequiredView(source, R.id.icon_file, "field 'iconView'");
    target.iconView = (ImageView) finder.castView(view, R.id.icon_file, "field 'iconView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.sizeView = null;
    target.iconView = null;
  }
}
