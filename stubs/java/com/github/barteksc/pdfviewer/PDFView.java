/* Stand-in for android-pdf-viewer's PDFView (not served; the PDF renderer is plain): load() reads the file
 * and counts its page objects ("/Type /Page" entries that are not "/Pages"; pages kept inside compressed
 * object streams are not seen), then reports loadComplete(count) and onPageChanged(1, count) (pages count
 * from 1) at once, on the calling thread. A file that cannot be read counts 0 pages. It draws a plain background with the file name
 * and page count, no page content. The Configurator's display options are taken and have no effect. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int currentPage;
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(238, 238, 238));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Only forgets the file and resets the counts, where the library's recycle also releases its
     * rendered pages and the open document.
     */
    public void recycle() {
        file = null;
        currentPage = 0;
        pageCount = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawText(file.getName(), getWidth() / 2f, y, textPaint);
        canvas.drawText(currentPage + "/" + pageCount, getWidth() / 2f, y + textPaint.getTextSize() * 1.5f, textPaint);
    }

    static int countPages(File file) {
        byte[] bytes = new byte[(int) file.length()];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while (read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0) {
                read += n;
            }
        } catch (IOException e) {
            return 0;
        }
        Matcher m = PAGE.matcher(new String(bytes, 0, read, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            pageCount = countPages(file);
            // Pages are numbered from 1, as the listeners show them.
            currentPage = pageCount > 0 ? 1 : 0;
            invalidate();
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
