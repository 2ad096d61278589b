/*
 * Fills a LessonMaterialAdapter.ViewHolder through ButterKnife's Finder. bind finds each of the
 * five required views by id in the source and casts it into the matching field, one of them the
 * CircleProgress widget. unbind sets those same five fields back to null.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.CircleProgress;

public class LessonMaterialAdapter$ViewHolder$$ViewBinder<T extends LessonMaterialAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_size, "field 'sizeView'");
    target.sizeView = finder.castView(view, R.id.txt_size, "field 'sizeView'");
    view = finder.findRequiredView(source, R.id.icon_file, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon_file, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.img_download, "field 'downView'");
    target.downView = finder.castView(view, R.id.img_download, "field 'downView'");
    // The view at progress_bar must be a CircleProgress, since castView casts it to the field's
    // type.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_bar, "field 'progress'");
  }

  /**
   * Clears every field bound above, so the holder no longer points at the row views.
   */
  @Override public void unbind(final T target) {
    target.titleView = null;
    target.sizeView = null;
    target.iconView = null;
    target.downView = null;
    target.progress = null;
  }
}
