/*
 * Looks up the evaluation screen's tag layout, rating bar, content field and rating text by id and
 * stores them in the activity's fields. findRequiredView fails the bind if any id is missing from
 * the layout, and unbind sets the same four fields back to null so the views are no longer held.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.wefika.flowlayout.FlowLayout;

public class EvaluationActivity$$ViewBinder<T extends com.tallelio.ui.activity.EvaluationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fy_tags, "field 'viewTags'");
    // castView checks the found view against the field's type, so changing the layout to another
    // widget class stops the bind here, naming the quoted field.
    target.viewTags = (FlowLayout) finder.castView(view, R.id.fy_tags, "field 'viewTags'");
    view = finder.findRequiredView(source, R.id.start_raing, "field 'startBar'");
    target.startBar = (RatingBar) finder.castView(view, R.id.start_raing, "field 'startBar'");
    view = finder.findRequiredView(source, R.id.ed_content, "field 'contentView'");
    target.contentView = (EditText) finder.castView(view, R.id.ed_content, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.txt_evalua, "field 'evaluaView'");
    target.evaluaView = (TextView) finder.castView(view, R.id.txt_evalua, "field 'evaluaView'");
  }

  @Override public void unbind(T target) {
    target.viewTags = null;
    target.startBar = null;
    target.contentView = null;
    target.evaluaView = null;
  }
}
