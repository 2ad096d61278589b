/*
 * Shows a list's loading, failure or empty state as a spinner above a centred message, or nothing
 * at all. setErrorType picks the state from one of four type codes, and the constructor starts in
 * the loading state. A tap on the whole layout goes through an internal listener. That listener
 * retries only when a caller has registered one and no spinner is showing.
 */
package com.tallelio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while it loads, when loading failed (tap to retry) or when it came back empty.
 */
public class EmptyLayout extends LinearLayout {
    /**
     * Type codes for setErrorType. Any other value shows the layout with neither spinner nor text.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar progress;
    private final TextView message;
    private OnClickListener listener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 20, 0, 20);
        addView(progress);
        addView(message);
        setErrorType(NETWORK_LOADING);
        // The layout keeps its own click listener so that retries can be guarded. Callers pass
        // theirs to setOnLayoutClickListener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible spinner means a load is running, so repeated taps during loading never
                // fire the listener twice. The state switches to loading before the listener runs,
                // so the listener can still set an error or no-data state afterwards.
                if (listener != null && progress.getVisibility() != VISIBLE) {
                    setErrorType(NETWORK_LOADING);
                    listener.onClick(v);
                }
            }
        });
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setErrorType(int type) {
        // HIDE_LAYOUT uses GONE, so the layout takes no space. Every other type makes it visible
        // again.
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        progress.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        if (type == NETWORK_ERROR) {
            message.setText("加载失败，点击重试");
        } else if (type == NODATA) {
            message.setText("暂无数据");
        } else {
            message.setText(type == NETWORK_LOADING ? "加载中..." : "");
        }
    }
}
