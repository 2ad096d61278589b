/*
 * Attaches CircleDetailActivity's SwipeRefreshLayout, list and reply keyboard fields to their
 * layout views by id, and sends taps on the two title-bar images to onShare and onBack.
 */
package com.tallelio.ui.circle;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.chat.widget.ReplyChatKeyboard;
import com.tallelio.ui.widget.LoadMoreListView;

public class CircleDetailActivity$$ViewBinder<T extends CircleDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.bottom_replay_bar, "field 'bottomReplyBar'");
    target.bottomReplyBar = finder.castView(view, R.id.bottom_replay_bar, "field 'bottomReplyBar'");
    view = finder.findRequiredView(source, R.id.title_bar_right_imageview, "method 'onShare'");
    // ButterKnife's debouncing listener ignores rapid repeat taps, so one quick double tap calls
    // onShare once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_left_imageview, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the three fields are cleared here; the click listeners set in bind stay on their views.
    target.swRefreshLayout = null;
    target.listView = null;
    target.bottomReplyBar = null;
  }
}
