/*
 * Lists another user's circle posts page by page and plays their voice clips. initView sets up the
 * adapter and listeners and requests page 0. Refresh resets page to 0 and load-more raises it;
 * both go through requestData, whose shared response handler replaces or appends rows depending on
 * page. A failed load steps page back, so the next load-more asks for the same page again. One
 * MP3Player plays one clip at a time and is released in onDestroy.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.CircleFollowAdapter;
import com.tallelio.ui.circle.CirclePublishActivity;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.MP3Player;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他的朋友们
 */
public class CircleFollowActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listView)
    LoadMoreListView listView;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    CircleFollowAdapter adapter;
    MP3Player soundPlayer;
    /**
     * Zero-based page index sent with each request; page 0 means a full reload.
     */
    int page = 0;
    String uid = "";
    String currentPlayUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_follow;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        soundPlayer = new MP3Player();
        // The intent must carry extras holding the uid of the user whose posts are shown.
        uid = getIntent().getExtras().getString("uid");
        TLog.log("跟读界面" + uid);
    }

    @Override
    protected void initView() {
        initActionBar("朋友圈", R.mipmap.circle_compose_icon);

        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until the first response, success or failure, turns it on.
        swRefreshLayout.setEnabled(false);
        adapter = new CircleFollowAdapter(aty);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout switches its state and reloads from page 0.
                mErrorLayout.setErrorType(2);
                onRefresh();
            }
        });

        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CircleFollowActivity.this.onRefresh();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSoundClick(View view, int position) {
                // Playback is refused while a real-time voice call is in progress.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后播放");
                    return;
                }
                TLog.log("点击播放声音");
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                String url = json.optString("follow_voiceUrl");
                // A tap on the clip already playing stops it, judged by the URL ending with the
                // player's current name. Any other tap starts the new clip and hands the player
                // the icon's frame animation to run.
                if (soundPlayer.isPlaying()
                        && url.endsWith(soundPlayer.getPlayName())) {
                    soundPlayer.stopPlay();
                } else {
                    ImageView imageView = (ImageView) view
                            .findViewById(R.id.chat_item_sound_icon);
                    imageView.setImageResource(R.drawable.sound_left_anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                            .getDrawable();
                    currentPlayUrl = url;
                    soundPlayer.startPlay(url, animationDrawable);
                }
            }
        });
        requestData();
    }

    /**
     * 他的朋友圈
     */
    public void requestData() {
        HttpApi.circle.circlePrivate(aty, uid, page, listHandler);
    }

    /**
     * 圈子回调
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // Example: load-more moved page from 1 to 2 and the request failed, so page returns to
            // 1 and the list's loading state ends. A failed first page keeps page at 0.
            if (page > 0) {
                page--;
                listView.onLoadComplete();
            }
            mErrorLayout.setErrorType(4);
            swRefreshLayout.setEnabled(true);
            swRefreshLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            try {
                swRefreshLayout.setEnabled(true);
                JSONArray array = response.optJSONArray("follow");
                // Page 0 replaces the adapter's rows; later pages append and end the list's
                // load-more state.
                if (page == 0) {
                    response.optString("nickname");
                    response.optString("profile_image_url");
                    adapter.setDataSource(array);
                } else {
                    if (array.length() == 0) {
                    }
                    adapter.addDataSource(array);
                    listView.onLoadComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mErrorLayout.setErrorType(4);
                swRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    public interface OnItemClickListener {
        void onSoundClick(View view, int position);
    }


    @Override
    public void rightButton(View view) { //发布朋友圈
        Intent intent = new Intent(aty, CirclePublishActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadMore() {
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner itself so that a reload started from the error layout looks the same
        // as a pull; onFinish hides it.
        swRefreshLayout.setRefreshing(true);
        page = 0;
        requestData();
    }

    @Override
    protected void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.stopPlay();
            soundPlayer.release();
        }
        super.onDestroy();
    }

}
