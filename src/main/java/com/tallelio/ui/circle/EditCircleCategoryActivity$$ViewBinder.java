/*
 * Binds the two FlowLayout fields of EditCircleCategoryActivity to the views with ids removeLayout
 * and addLayout, and sets both to null on unbind. Because bind uses findRequiredView, a layout
 * that lacks either id fails during bind instead of leaving a null field; the quoted strings only
 * label that error.
 */
package com.tallelio.ui.circle;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.wefika.flowlayout.FlowLayout;

public class EditCircleCategoryActivity$$ViewBinder<T extends EditCircleCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.removeLayout, "field 'removeLayout'");
    target.removeLayout = finder.castView(view, R.id.removeLayout, "field 'removeLayout'");
    view = finder.findRequiredView(source, R.id.addLayout, "field 'addLayout'");
    target.addLayout = finder.castView(view, R.id.addLayout, "field 'addLayout'");
  }

  @Override
  public void unbind(T target) {
    target.removeLayout = null;
    target.addLayout = null;
  }
}
