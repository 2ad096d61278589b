/*
 * Binds the three text views of a section-header holder, which show the parts of a section's date
 * key, and clears them again. bind fetches each id with findRequiredView and then castView, so an
 * absent id or a view of the wrong type stops the bind.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleAdapter$TitleViewHolder$$ViewBinder<T extends CircleAdapter.TitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_yy, "field 'yyView'");
    target.yyView = finder.castView(view, R.id.txt_yy, "field 'yyView'");
    view = finder.findRequiredView(source, R.id.txt_mm, "field 'mmView'");
    target.mmView = finder.castView(view, R.id.txt_mm, "field 'mmView'");
    view = finder.findRequiredView(source, R.id.txt_dd, "field 'ddView'");
    target.ddView = finder.castView(view, R.id.txt_dd, "field 'ddView'");
  }

  @Override public void unbind(T target) {
    target.yyView = null;
    target.mmView = null;
    target.ddView = null;
  }
}
