/*
 * Full-screen playback screen using the activity_full_play layout, whose playback button finishes
 * the activity and returns to the screen below it.
 */
package com.tallelio.ui.activity;

import android.view.View;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class FullPlayActivity extends BaseActivity {

    TXCloudVideoView mPlayerView;
    private TXLivePlayer    mLivePlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_play;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_playback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    public void setPlayerView(){

    }
}
