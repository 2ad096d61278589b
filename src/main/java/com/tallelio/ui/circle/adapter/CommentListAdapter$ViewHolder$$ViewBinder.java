/*
 * Connects the seven view fields of CommentListAdapter.ViewHolder to views in a row and releases
 * them again. bind looks up each id in source through the ButterKnife finder and casts the result
 * to the field's type. unbind clears the same fields so the holder stops referencing the row's
 * views.
 */
package com.tallelio.ui.circle.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.SoundMessageView;

public class CommentListAdapter$ViewHolder$$ViewBinder<T extends CommentListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        View view;
        // findRequiredView fails with an error naming the quoted field when the id is not found.
        // castView does the same when the view has another type, so a mismatched layout shows up
        // at bind time rather than as a null later.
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

        view = (View) finder.findRequiredView(source, R.id.txt_comment, "field 'commentView'");
        target.commentView = (TextView) finder.castView(view, R.id.txt_comment, "field 'commentView'");

        view = (View) finder.findRequiredView(source, R.id.sound_message_view, "field 'soundMessageView'");
        target.soundMessageView = (SoundMessageView) finder.castView(view, R.id.sound_message_view, "field 'soundMessageView'");
    }

    @Override
    public void unbind(T target) {

        // Each field set in bind is cleared here; a field added to one method needs the matching
        // line in the other.
        target.headView = null;
        target.nameView = null;
        target.timeView = null;
        target.imageView = null;
        target.titleView = null;
        target.commentView = null;
        target.soundMessageView = null;

    }
}
