/*
 * Wires SettingActivity's layout. The logout button is stored in logoutBtn, and each of the nine
 * buttons gets a click listener that calls the matching handler on the activity. Handlers declared
 * with a View parameter receive the clicked view; those without one are called with no arguments.
 * The listeners are ButterKnife's DebouncingOnClickListener, which drops repeat clicks that arrive
 * before the first has been dispatched, so a quick double tap does not open a screen twice. unbind
 * clears only the stored field.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class SettingActivity$$ViewBinder<T extends com.tallelio.ui.activity.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view feeds both a field and a click method, so one lookup serves both and the
    // description names both.
    view = finder.findRequiredView(source, R.id.btn_logout, "field 'logoutBtn' and method 'onLogout'");
    target.logoutBtn = finder.castView(view, R.id.btn_logout, "field 'logoutBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLogout();
        }
      });
    // No field is kept for this or the following buttons; the looked-up view is used only to
    // attach its listener.
    view = finder.findRequiredView(source, R.id.btn_account_security, "method 'onAccountSecurity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAccountSecurity();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_notifiaction, "method 'onNotifiaction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // p0 is the clicked view, passed through because onNotifiaction declares a View
          // parameter.
          target.onNotifiaction(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_cache, "method 'onCache'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCache(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_feedback, "method 'onFeedback'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFeedback(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_share, "method 'onShare'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShare(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_about, "method 'onAbout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAbout(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_service, "method 'onService'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onService();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_update, "method 'onUpdate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onUpdate();
        }
      });
  }

  /**
   * Only logoutBtn is a field; the listeners attached in bind stay on their views and still refer
   * to the target.
   */
  @Override public void unbind(T target) {
    target.logoutBtn = null;
  }
}
