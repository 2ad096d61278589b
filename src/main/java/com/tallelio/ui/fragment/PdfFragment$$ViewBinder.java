/*
 * Binds the PDF screen's page counter, download panel and viewer to the fragment's fields, and
 * wires its resume and cancel buttons to fragment methods. Each view is found with
 * findRequiredView, whose description names the field or method in the error when the id is
 * missing. Views typed as plain View are assigned directly, and the others are cast to the field's
 * type. unbind clears the nine fields, but the two buttons keep their click listeners.
 */
package com.tallelio.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.barteksc.pdfviewer.PDFView;
import com.tallelio.R;

public class PdfFragment$$ViewBinder<T extends PdfFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pdfview, "field 'pdfView'");
    target.pdfView = finder.castView(view, R.id.pdfview, "field 'pdfView'");
    view = finder.findRequiredView(source, R.id.ly_page, "field 'pageLayoutView'");
    // The field is a plain View, so no cast is needed.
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
    // This view is both stored in resumeView and given the click handler, so the description names
    // the field and the method.
    view = finder.findRequiredView(source, R.id.resume_download, "field 'resumeView' and method 'resumeDownload'");
    target.resumeView = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after one already handled,
    // so a double tap starts only one resume.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.resumeDownload(p0);
      }
    });
    // Bound only for its click handler; with no field to hold it, unbind has nothing to clear for
    // this view.
    view = finder.findRequiredView(source, R.id.btn_cancel_download, "method 'cancelDownload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelDownload();
      }
    });
  }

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
