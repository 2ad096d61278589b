/*
 * Attaches MainMeFragment's views and click handlers to a layout. bind looks up each required view
 * by resource id through the supplied ButterKnife Finder and stores it in the target's field,
 * casting the typed ones and keeping the unread markers as plain Views. It also gives each menu
 * button a debouncing click listener that calls the matching menuN method. unbind clears only the
 * eight fields, so the listeners stay on the views. The description string passed with each lookup
 * names the field or method and is used to describe the failure when a required view is missing.
 */
package com.tallelio.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

/**
 * T is bounded by MainMeFragment so the binder can write its package-private fields and call its
 * menu methods directly.
 */
public class MainMeFragment$$ViewBinder<T extends MainMeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root View or Activity the Finder searches, and target receives the results.
   * Lookups run in a fixed order, and the first missing id throws, so every field and listener
   * after it stays unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.img_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.txt_lan, "field 'lanView'");
    target.lanView = finder.castView(view, R.id.txt_lan, "field 'lanView'");
    // The unread markers are only shown or hidden, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.eval_unread, "field 'evalUnRead'");
    target.evalUnRead = view;
    view = finder.findRequiredView(source, R.id.record_unread, "field 'recordUnRead'");
    target.recordUnRead = view;
    view = finder.findRequiredView(source, R.id.lib_unread, "field 'libUnRead'");
    target.libUnRead = view;
    view = finder.findRequiredView(source, R.id.circle_unread, "field 'circleUnRead'");
    target.circleUnRead = view;
    view = finder.findRequiredView(source, R.id.txt_balance, "field 'balanceView'");
    target.balanceView = finder.castView(view, R.id.txt_balance, "field 'balanceView'");
    view = finder.findRequiredView(source, R.id.txt_shuliang, "field 'shuliang'");
    target.shuliang = finder.castView(view, R.id.txt_shuliang, "field 'shuliang'");
    // Menu buttons get no field, because each lookup only serves to attach a listener. The same
    // view variable is reused for every lookup.
    view = finder.findRequiredView(source, R.id.btn_menu0, "method 'menu0'");
    // After a click, DebouncingOnClickListener ignores further clicks on this or any other
    // debounced view until the main thread runs the re-enable it posts, so a double tap does not
    // start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu0();
      }
    });
    // btn_menu11 is bound between menu0 and menu1. The order only decides which missing id is
    // reported first.
    view = finder.findRequiredView(source, R.id.btn_menu11, "method 'menu11'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu11();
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
   * Nulling the fields drops the target's references to the old view tree. The menu listeners
   * still hold target and stay on their views until those views are discarded.
   */
  @Override public void unbind(T target) {
    target.avatarView = null;
    target.lanView = null;
    target.evalUnRead = null;
    target.recordUnRead = null;
    target.libUnRead = null;
    target.circleUnRead = null;
    target.balanceView = null;
    target.shuliang = null;
  }
}
