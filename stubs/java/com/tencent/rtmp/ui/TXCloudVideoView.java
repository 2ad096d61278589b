/* Stand-in for the Tencent live video SDK's TXCloudVideoView (not served): a plain FrameLayout where the
 * video would be drawn; the stand-in player draws nothing into it. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    private boolean logDisabled;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableLog(boolean disable) {
        logDisabled = disable;
    }

    /**
     * Does nothing here, while the real view pauses and resumes its video rendering with these
     * calls.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
