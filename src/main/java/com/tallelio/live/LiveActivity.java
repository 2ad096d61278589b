/*
 * Activity whose getLayoutId gives BaseActivity the activity_live layout; it also holds an RTMP
 * publish address in publishUrl.
 */
package com.tallelio.live;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;

public class LiveActivity extends BaseActivity {

    String publishUrl = "rtmp://p1.live.126.net/live/YOUR_STREAM_ID?wsSecret=YOUR_WS_SECRET&wsTime=YOUR_WS_TIME";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }
}
