/*
 * Binds the fields and click handlers of the "me" fragment to views found in an inflated layout
 * source. bind looks up each view by resource id, stores the avatar image, the language label and
 * four unread-badge views on the fragment, and attaches click listeners to nine menu buttons that
 * call the fragment's menu0 to menu8. unbind clears only the six fields, so bind must run before
 * the fragment reads them.
 */
package com.tallelio.v17.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

// Generated code from Butter Knife. Do not modify!
public class MainMeFragment$$ViewBinder<T extends com.tallelio.v17.ui.fragment.MainMeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Uses required lookups, with each description string naming the field or method that needs the
   * view, so a layout lacking an id fails here during binding instead of later in the fragment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.img_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.txt_lan, "field 'lanView'");
    target.lanView = finder.castView(view, R.id.txt_lan, "field 'lanView'");
    view = finder.findRequiredView(source, R.id.eval_unread, "field 'evalUnRead'");
    // The badge fields are declared as plain View, so the found view is stored without a cast.
    target.evalUnRead = view;
    view = finder.findRequiredView(source, R.id.record_unread, "field 'recordUnRead'");
    target.recordUnRead = view;
    view = finder.findRequiredView(source, R.id.lib_unread, "field 'libUnRead'");
    target.libUnRead = view;
    view = finder.findRequiredView(source, R.id.circle_unread, "field 'circleUnRead'");
    target.circleUnRead = view;
    view = finder.findRequiredView(source, R.id.btn_menu0, "method 'menu0'");
    // The debouncing listener drops a second click delivered in quick succession, so one fast
    // double tap on a menu button starts its activity once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu0();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu1, "method 'menu1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu1();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu2, "method 'menu2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu2();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu3, "method 'menu3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu3();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu4, "method 'menu4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu4();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu5, "method 'menu5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu5();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu6, "method 'menu6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu6();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu7, "method 'menu7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu7();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_menu8, "method 'menu8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu8();
      }
    });
  }

  /**
   * Only the field references are nulled; the click listeners set in bind stay on the button views
   * and keep their reference to the target.
   */
  @Override public void unbind(T target) {
    target.avatarView = null;
    target.lanView = null;
    target.evalUnRead = null;
    target.recordUnRead = null;
    target.libUnRead = null;
    target.circleUnRead = null;
  }
}
