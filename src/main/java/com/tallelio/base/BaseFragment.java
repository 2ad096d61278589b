/*
 * Inflates the fragment's layout only on the first onCreateView and keeps it in rootView. Later
 * calls return the same view after detaching it from its old parent. ButterKnife binds the fields
 * and initView runs once, against that one view. initActionBar and showToast both work on the
 * stored view and activity.
 */
package com.tallelio.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: inflates getLayoutId() once, binds it and calls initView. The view
 * is kept while the fragment lives, so a tab that is detached and attached again shows the same
 * view without running initView twice.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity aty;
    protected View rootView;
    protected ImageView rightImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Refreshed on every onCreateView, so it follows the activity that currently hosts the
        // fragment.
        aty = getActivity();
        // Only the first call inflates, binds and runs initView; later calls reuse the stored
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    /**
     * Shows the title bar that the fragment's layout holds.
     */
    protected void initActionBar(String title) {
        // Requires the layout to contain the title bar views; the back arrow is hidden, and the
        // right icon is looked up but left for the subclass to show.
        rootView.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.title_bar_title)).setText(title);
        rootView.findViewById(R.id.title_bar_left_imageview).setVisibility(View.GONE);
        rightImageView = (ImageView) rootView.findViewById(R.id.title_bar_right_imageview);
    }

    public void showToast(String message) {
        AppContext.showToast(aty, message);
    }
}
