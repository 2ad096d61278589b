/*
 * Finds the feedback screen's content and contact fields by id and stores them in the activity as
 * EditText; a missing id fails the bind, and unbind clears both fields.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.tallelio.R;

public class FeedbackActivity$$ViewBinder<T extends com.tallelio.ui.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_content, "field 'edContent'");
    target.edContent = (EditText) finder.castView(view, R.id.ed_content, "field 'edContent'");
    view = finder.findRequiredView(source, R.id.ed_contact, "field 'edContact'");
    target.edContact = (EditText) finder.castView(view, R.id.ed_contact, "field 'edContact'");
  }

  @Override public void unbind(T target) {
    target.edContent = null;
    target.edContact = null;
  }
}
