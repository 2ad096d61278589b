/*
 * Binds PublishTypeActivity's addLayout field to the flow layout with id addLayout, failing if
 * that id is missing, and clears the field again in unbind.
 */
package com.tallelio.ui.circle.v195;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.wefika.flowlayout.FlowLayout;

public class PublishTypeActivity$$ViewBinder<T extends PublishTypeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.addLayout, "field 'addLayout'");
        target.addLayout = finder.castView(view, R.id.addLayout, "field 'addLayout'");
    }

    @Override
    public void unbind(T target) {
        target.addLayout = null;
    }
}
