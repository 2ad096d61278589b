/* Stand-in for android-pdf-viewer's OnLoadCompleteListener (not served): told the page count once loaded. */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
