/* Stand-in for android-pdf-viewer's OnPageChangeListener (not served): told the page shown and the count. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
