/*
 * Shows the learning record between the signed-in user and one teacher, whose id comes from the
 * teacher_id extra, in a paged pinned-header list. Tapping a row plays a voice clip or opens an
 * image. Like the list screen, it first shows the cached page 0 for this user and teacher and then
 * requests page 0. loadMore raises page, onRefresh resets it and attaches the load-more listener
 * again, and listHandler uses page to choose between replace-and-cache and append. One MP3Player
 * plays every clip; it is stopped in onPause and released in onDestroy. A clip not yet on disk
 * streams from its URL while DownloadManager saves it for later taps.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.LearningRecordDetailModel;
import com.tallelio.ui.adapter.LearningRecordDetailAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.tallelio.util.MP3Player;
import com.tallelio.util.TLog;

import java.io.File;

import org.json.JSONArray;

/**
 * 学习记录的详情
 */
public class LearningRecordDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PinnedHeaderListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listView)
    PinnedHeaderListView listView;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    LearningRecordDetailAdapter adapter;

    String teacherId;

    /**
     * Zero-based page of the record being shown; only page 0 is cached locally.
     */
    private int page = 0;

    DownloadManager downloadManager;
    MP3Player soundPlayer;
    DisplayImageOptions imageOptions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_record_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Loading, empty-URI and failed images all show the same placeholder, and images are
        // cached in memory and on disk and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error).showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error).showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();
    }

    @Override
    protected void initView() {
        initActionBar("详情");

        soundPlayer = new MP3Player();
        downloadManager = new DownloadManager();

        // The launching intent must carry extras, since getExtras() is dereferenced directly;
        // LearningRecordActivity supplies teacher_id from the tapped row's uid.
        teacherId = getIntent().getExtras().getString("teacher_id");

        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays disabled until the first successful response.
        swRefreshLayout.setEnabled(false);

        adapter = new LearningRecordDetailAdapter(aty);
        // The adapter forwards voice and image taps to the listener built in
        // getOnRecordItemClickListener.
        adapter.setOnRecordItemClickListener(getOnRecordItemClickListener());

        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        swRefreshLayout.setOnRefreshListener(this);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        // The cache is looked up by user, teacher and page 0, so each teacher keeps a separate
        // cached first page.
        if (AppContext.isLogin()) {
            // 从本地数据库查询最近的一页聊天记录
            From from = new Select().from(LearningRecordDetailModel.class)
                    .where("userid = ? and teacher_id = ? and page = ?", AppContext.getUid(), teacherId, 0);
            LearningRecordDetailModel model = (LearningRecordDetailModel) from.executeSingle();
            if (model != null && model.getData().length() > 0) {
                mErrorLayout.setErrorType(4);
                adapter.setDataSource(model.getData());
                adapter.notifyDataSetChanged();
            }

            requestData();
        }
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Makes the refresh layout visible and clears both the refresh spinner and the list's
            // load-more state.
            swRefreshLayout.setVisibility(View.VISIBLE);
            swRefreshLayout.setRefreshing(false);

            listView.onLoadComplete();
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            // Undoes the increment from loadMore so the failed page is asked for again next time.
            if (page > 0)
                page--;
            // The error state appears only when no rows are shown; the server message is shown as
            // a toast either way.
            if (adapter.getDataSource().length() == 0)
                mErrorLayout.setErrorType(1);

            showToast(strMsg);
        }

        @Override
        public void onApiSuccess(JSONArray jsonArray) {
            swRefreshLayout.setEnabled(true);

            // Page 0 replaces the whole list and becomes the new cached first page for this
            // teacher.
            if (page == 0) {
                adapter.setDataSource(jsonArray);

                // 缓存数据
                // 把最近聊天的第一页数据缓存到本地数据库
                From from = new Delete().from(LearningRecordDetailModel.class).
                        where("userid = ? and teacher_id = ? and page = ?", AppContext.getUid(), teacherId, 0);
                from.execute();

                LearningRecordDetailModel model = new LearningRecordDetailModel();
                model.page = 0;
                model.teacher_id = teacherId;
                model.data = jsonArray.toString();
                model.save();
            } else {
                // An empty later page detaches the load-more listener, so paging stops until a
                // refresh. Refresh resets the page and attaches the listener again.
                if (jsonArray.length() == 0) {
                    showToast("没有更多了");
                    listView.setLoadMoreListen(null);
                    return;
                } else {
                    adapter.addDataSource(jsonArray);
                }
            }

            // Shows the empty state if no rows remain after this response, otherwise the normal
            // list.
            if (adapter.getDataSource().length() == 0)
                mErrorLayout.setErrorType(3);
            else
                mErrorLayout.setErrorType(4);

            listView.onLoadComplete();
        }
    };

    public void requestData() {
        // Requests the given page for this user and teacher; results go to listHandler.
        HttpApi.learningRecord.detail(aty, AppContext.getUid(), teacherId, page, listHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip when the screen leaves the foreground.
        soundPlayer.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPlayer.stopPlay();
        // Frees the player after stopping it; it is not used again once the activity is destroyed.
        soundPlayer.release();
    }

    @Override
    public void loadMore() {
        // The page goes up before the request and is lowered again on failure, so a retry via
        // loadMore asks for the same page.
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        page = 0;
        // Attaches the load-more listener again in case an empty later page removed it.
        listView.setLoadMoreListen(this);
        requestData();
    }

    private OnRecordItemClickListener getOnRecordItemClickListener() {
        return new OnRecordItemClickListener() {
            @Override
            public void onSound(View view, String url, String fileName) {
                // Voice clips are refused while a real-time audio call is running.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                    return;
                }

                // Tapping the clip that is already playing stops it; any other tap starts the
                // tapped clip.
                if (soundPlayer.isPlaying() && fileName.equals(soundPlayer.getPlayName())) {
                    soundPlayer.stopPlay();
                } else {
                    TLog.log("点击播放：" + url);

                    // Swaps the row's sound icon for the animation, which the player is given to
                    // run during playback.
                    ImageView imageView = (ImageView) view.findViewById(R.id.chat_item_sound_icon);
                    imageView.setImageResource(R.drawable.sound_left_anim);
                    AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();

                    // The local file name is fixed by the row, so a clip downloaded once plays
                    // from disk on later taps.
                    String savePath = AppConfig.DEFAULT_SAVE_AUDIO_PATH + fileName;
                    File file = new File(savePath);
                    if (file.exists()) {
                        // 文件已经存在
                        soundPlayer.startPlay(savePath, drawable);
                    } else {
                        // 直接播放链接，同时下载文件到本地
                        soundPlayer.startPlay(url, drawable);

                        // The id is the current time in milliseconds cast to int, which keeps only
                        // the low 32 bits and may be negative; the listener only logs it.
                        int downloadId = (int)System.currentTimeMillis();
                        DownloadRequest downloadRequest = new DownloadRequest().setDownloadId(downloadId)
                                .setUrl(url).setDestFilePath(savePath).setDownloadListener(new DownloadListener() {
                                    @Override
                                    public void onStart(int downloadId, long totalBytes) {
                                        TLog.log("开始下载语音文件 id:" + downloadId);
                                    }

                                    @Override
                                    public void onRetry(int downloadId) {

                                    }

                                    @Override
                                    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                                    }

                                    @Override
                                    public void onSuccess(int downloadId, String filePath) {
                                        TLog.log("下载语音文件完成 id:" + downloadId);
                                    }

                                    @Override
                                    public void onFailure(int downloadId, int statusCode, String errMsg) {

                                    }

                                });
                        // The download runs alongside the streaming playback that started above.
                        downloadManager.add(downloadRequest);
                    }
                }
            }

            @Override
            public void onImage(View view, String url) {
                TLog.log("点击图片：" + url);
                Intent intent = new Intent(aty, ImageBowerActivity.class);
                // ImageBowerActivity takes an array of URLs under url, so the single tapped image
                // is wrapped in a one-element array.
                String[] urls = {url};
                intent.putExtra("url", urls);
                startActivity(intent);
            }
        };
    }

    /**
     * Callbacks the detail adapter uses to report taps on voice and image items back to this
     * activity.
     */
    public interface OnRecordItemClickListener {
        /**
         * 点击声音事件
         * @param url 声音的链接
         * @param fileName 本地声音文件名：存在文件则直接播放，不存在则播放链接并下载到本地
         */
        void onSound(View view, String url, String fileName);

        /**
         * 点击图片事件
         * @param url 图片URL地址
         */
        void onImage(View view, String url);
    }
}
