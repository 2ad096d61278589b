/*
 * Wires the views of a MaterialPdfActivity layout into the activity's fields and click handlers,
 * and clears those fields again. bind looks up each view by id through the ButterKnife Finder,
 * casts it where the field's type is narrower than View, and attaches debounced click listeners
 * that call back into the activity. unbind sets the same fields back to null.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.barteksc.pdfviewer.PDFView;
import com.tallelio.R;

public class MaterialPdfActivity$$ViewBinder<T extends MaterialPdfActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.pdfview, "field 'pdfView'");
    target.pdfView = finder.castView(view, R.id.pdfview, "field 'pdfView'");
    view = finder.findRequiredView(source, R.id.ly_page, "field 'pageLayoutView'");
    // pageLayoutView, downloadView and download are plain View fields, so no cast is needed.
    target.pageLayoutView = view;
    view = finder.findRequiredView(source, R.id.txt_page, "field 'pageView'");
    target.pageView = finder.castView(view, R.id.txt_page, "field 'pageView'");
    view = finder.findRequiredView(source, R.id.txt_download_info, "field 'infoView'");
    target.infoView = finder.castView(view, R.id.txt_download_info, "field 'infoView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.ly_download, "field 'downloadView'");
    target.downloadView = view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.view_download, "field 'download'");
    target.download = view;
    // This one view feeds both a field and a click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.resume_download, "field 'resumeView' and method 'resumeDownload'");
    target.resumeView = view;
    // The debounced listener collapses rapid repeat taps into one call of resumeDownload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.resumeDownload(p0);
      }
    });
    // The cancel button is not kept in a field; only its click is bound.
    view = finder.findRequiredView(source, R.id.btn_cancel_download, "method 'cancelDownload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelDownload();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.pdfView = null;
    target.pageLayoutView = null;
    target.pageView = null;
    target.infoView = null;
    target.titleView = null;
    target.downloadView = null;
    target.progressBar = null;
    target.download = null;
    target.resumeView = null;
  }
}
