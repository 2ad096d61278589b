/*
 * Binds the five view fields of LikeListAdapter.ViewHolder. bind finds each id in source through
 * ButterKnife's finder and fails with the quoted field name if a view is absent or of another
 * type. unbind nulls the same fields so the holder no longer references the row's views.
 */
package com.tallelio.ui.circle.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LikeListAdapter$ViewHolder$$ViewBinder<T extends LikeListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.head, "field 'headView'");
        target.headView = (ImageView) finder.castView(view, R.id.head, "field 'headView'");

        view = (View) finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
        target.nameView = (TextView) finder.castView(view, R.id.txt_name, "field 'nameView'");

        view = (View) finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
        target.timeView = (TextView) finder.castView(view, R.id.txt_time, "field 'timeView'");

        view = (View) finder.findRequiredView(source, R.id.image, "field 'imageView'");
        target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");

        view = (View) finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
        target.titleView = (TextView) finder.castView(view, R.id.txt_title, "field 'titleView'");

    }

    @Override
    public void unbind(T target) {

        // The fields cleared here match those set in bind one for one, so both lists must change
        // together.
        target.headView = null;
        target.nameView = null;
        target.timeView = null;
        target.imageView = null;
        target.titleView = null;

    }
}
