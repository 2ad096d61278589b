/*
 * Shows a paged list of translation orders fetched from the server, with pull-to-refresh,
 * load-more and actions on each row. requestData asks for the page at pageIndex, and
 * translationListHandler either replaces the adapter data for page 0 or appends a later page, then
 * calls finishRequest. The loading and reloadPending flags keep one list request running at a
 * time: load-more is dropped while a request runs, while refresh and resume defer a page-0 reload
 * until finishRequest. Row actions read the adapter's JSON at the tapped position to open
 * evaluation, appeal or picture screens, or to play a voice clip and cache it in the audio folder.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.AppealActivity;
import com.tallelio.ui.activity.EvaluationActivity;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.adapter.TranslationListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.MP3Player;
import com.tallelio.util.TLog;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class OrderTranslationFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    @Bind(R.id.fragment_two_listView)
    LoadMoreListView listView;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.fragment_two_error_layout)
    EmptyLayout mErrorLayout;
    private TranslationListAdapter adapter;
    /**
     * Zero-based page sent with each request; loadMore raises it, a failed request lowers it
     * again, and refresh, resume and deferred reloads set it back to 0.
     */
    private int pageIndex = 0;
    /**
     * True from requestData until finishRequest, which both list callbacks call last.
     */
    private boolean loading = false;
    /**
     * Set when a refresh or resume arrives while a request is running; finishRequest consumes it
     * and starts a page-0 reload.
     */
    private boolean reloadPending = false;
    private KJBitmap kjb;
    /**
     * Single player shared by all rows; it is stopped on pause, on destroy, through stopSound and
     * before each row action that opens another screen.
     */
    MP3Player soundPlayer;
    DownloadManager downloadManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fragment_two;
    }

    @Override
    protected void initView(View rootView) {
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        listView.setLoadMoreListen(this);
        soundPlayer = new MP3Player();

        downloadManager = new DownloadManager();

        // The adapter and listeners are set before the first requestData, because the response
        // handler reads the adapter and resets the swipe and list views.
        adapter = new TranslationListAdapter(getActivity());
        adapter.setOnTranslationItemClickListener(getOnTranslationItemClickListener());
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        // The first load also happens here. onResume requests again once this one is answered, so
        // opening the fragment sends two requests for the current page.
        requestData();

    }

    /**
     * Marks a list request as running and hands the answer to translationListHandler; both of its
     * callbacks end in finishRequest, without which loading would stay true and every later
     * load-more would be dropped.
     */
    private void requestData() {
        loading = true;
        HttpApi.student.translationList(
                getActivity(),
                AppContext.getUid(),
                0,
                pageIndex,
                30, translationListHandler);
    }

    /**
     * Example: the user pulls to refresh while page 2 is loading, so onRefresh only sets
     * reloadPending; page 2 is appended, then this resets pageIndex to 0 and requests again, and
     * the page-0 answer replaces the rows.
     */
    private void finishRequest() {
        loading = false;
        if (reloadPending) {
            reloadPending = false;
            pageIndex = 0;
            requestData();
        }
    }

    @Override
    public void loadMore() {
        // While a request runs, the footer is reset so the list can ask again later, and pageIndex
        // is left unchanged.
        if (loading) {
            listView.onLoadComplete();
            return;
        }
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // The spinner keeps turning until the deferred page-0 answer arrives through
        // finishRequest.
        if (loading) {
            reloadPending = true;
            return;
        }
        pageIndex = 0;
        requestData();//刷新由于不知道从哪一页刷新所以只能请求第0页的数据
    }
    @Override
    public void onResume() {
        super.onResume();
        TLog.log("onResume刷新翻译订单");
        // Reloads from the first page each time the fragment resumes (back from an evaluation
        // or an appeal), so the list is replaced rather than a later page appended again.
        if (loading) {
            reloadPending = true;
            return;
        }
        pageIndex = 0;
        requestData();
    }

    /**
     * 请求后刷新页面数据
     */
    private final ApiJsonResponse translationListHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            // On failure the error layout (state 1) appears only when nothing is shown yet. Rows
            // already loaded stay visible, and the refresh spinner and load-more footer are
            // reset here.
            AppContext.showToast(getActivity(), strMsg);
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
            swip.setRefreshing(false);
            listView.onLoadComplete();
            // Undoes the increment made by loadMore, so the same page is asked for again: if page
            // 3 fails, pageIndex returns to 2 and the next loadMore requests 3.
            if (pageIndex > 0) {
                pageIndex--;
            }
            // Called after the views are reset, so a deferred reload starts from a settled list.
            finishRequest();
        }

        @Override
        public void onApiSuccess(JSONArray result) {
            // State 3 is shown only when the list is empty and the answer is empty too; an empty
            // answer on a list that already has rows falls through to the branches below.
            if (adapter.getCount() == 0 && result.length() == 0) {
                mErrorLayout
                        .setErrorType(3);
                swip.setRefreshing(false);
            } else {

                // Page 0 replaces the data. This also stops the swipe spinner.
                if (pageIndex == 0) {//刷新页面更替数据
                    adapter.setDataSource(result);
                    adapter.notifyDataSetChanged();
                    swip.setRefreshing(false);
                    mErrorLayout.setErrorType(4);
                } else {
                    if (result.length() == 0) {
                    }
                    // Later pages are added after the existing rows and the load-more footer is
                    // reset; the swipe spinner is not touched on this path.
                    adapter.addDataSource(result);
                    listView.onLoadComplete();
                    mErrorLayout.setErrorType(4);
                }
            }
            finishRequest();
        }
    };

    /**
     * 删除作业/课程
     */
    private final ApiJsonResponse deleteHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            AppContext.showToast(getActivity(), strMsg);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onApiSuccess(JSONArray result) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * item 上相关操作的接口
     */
    private OnTranslationItemClickListener getOnTranslationItemClickListener() {
        return new OnTranslationItemClickListener() {
            @Override
            public void onEvalua(View view, int position) {
                soundPlayer.stopPlay();
                TLog.log("上课评价：" + position);
                Intent intent = new Intent(getActivity(), EvaluationActivity.class);
                //translation_id和teacher_uid
                try {
                    // The position is used directly as an index into the adapter's JSON array, so
                    // rows and array entries must stay in the same order.
                    JSONObject json = adapter.getDataSource().getJSONObject(position);
                    TLog.log(json.toString());
                    intent.putExtra("teacher_uid", json.optString("teacher_uid"));
                    intent.putExtra("translation_id", json.optString("translation_id"));
                    intent.putExtra("type", "trans");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAppeal(View view, int position) {
                soundPlayer.stopPlay();
                Intent intent = new Intent(getActivity(), AppealActivity.class);
                try {
                    JSONObject json = adapter.getDataSource().getJSONObject(position);
                    TLog.log(json.toString());
                    intent.putExtra("teacher_uid", json.optString("teacher_uid"));
                    // The appeal screen gets the translation id under appealedId, together with
                    // classify "2".
                    intent.putExtra("appealedId", json.optString("translation_id"));
                    intent.putExtra("classify", "2");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPictur( View view, int position) {
                // 打开专门显示图片的activity
                try {
                    soundPlayer.stopPlay();
                    String pic =adapter.getDataSource().getJSONObject(position).optString("picture_url");
                    // picture_url holds a JSON string of its own, which is parsed again to read
                    // relative_url; the viewer receives it as a one-element array under "url".
                    String picUrl = new JSONObject(pic).optString("relative_url");
                    TLog.log("图片路径"+picUrl);
                    Intent intent=new Intent(view.getContext(), ImageBowerActivity.class);
                    String[] str = { picUrl };
                    intent.putExtra("url",str);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVoice( View view, int position) {
                // 播放语音
                if (AppContext.isRealAudio()){
                    AppContext.showToast("实时语音通话中，请挂断后播放");
                }else {
                    try {
                        // voice_url is likewise a nested JSON string, with the stream url and a
                        // name that also serves as the cache file name.
                        String voi =adapter.getDataSource().getJSONObject(position).optString("voice_url");
                        JSONObject voiObj=new JSONObject(voi);
                        String picUrl =voiObj.optString("url");
                        String name=voiObj.optString("name");
                        // Tapping the clip that is already playing stops it, so the same row
                        // toggles playback; clips are matched by name, not by position.
                        if (soundPlayer.isPlaying()&&name.equals(soundPlayer.getPlayName())){
                            soundPlayer.stopPlay();
                        }else {
                            TLog.log("点击播放："+picUrl);
                            // The row's sound icon gets the animation drawable, which is handed to
                            // the player together with the clip.
                            ImageView imageView=(ImageView)view.findViewById(R.id.chat_item_sound_icon);
                            imageView.setImageResource(R.drawable.sound_left_anim);
                            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                            String path = AppConfig.DEFAULT_SAVE_AUDIO_PATH+name;
                            File file=new File(path);
                            // The name is joined to the audio folder as it stands, so a name such
                            // as "../x.mp3" resolves outside the folder; such clips are streamed
                            // but never read from or written to disk.
                            boolean cacheable = isInsideFolder(AppConfig.DEFAULT_SAVE_AUDIO_PATH, file);
                            // A file cached by an earlier tap is played from disk instead of being
                            // streamed.
                            if (cacheable && file.exists()){
                                soundPlayer.startPlay(path, animationDrawable);
                            }else{
                                // 先在线播放，同时缓存到本地
                                soundPlayer.startPlay(picUrl,animationDrawable);
                                if (!cacheable) {
                                    return;
                                }
                                // The millisecond clock is cast to int, which keeps only its low
                                // 32 bits as the id.
                                int downloadId = (int) System.currentTimeMillis();

                                DownloadRequest request = new DownloadRequest()
                                        .setDownloadId(downloadId)
                                        .setUrl(picUrl)
                                        .setDestFilePath(path)
                                        .setDownloadListener(new DownloadListener() {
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
                                // The download runs while the stream is already playing; its
                                // listener only logs start and success, so a failed download just
                                // leaves the clip uncached.
                                downloadManager.add(request);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
     * appended so that base "/data/audio" does not match "/data/audio2/a.mp3". An IOException
     * counts as outside, so the clip is not cached.
     */
    private static boolean isInsideFolder(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * item 上相关操作的接口
     */
    public static interface OnTranslationItemClickListener {
        void onEvalua(View view, int position);
        void onAppeal(View view, int position);
        void onPictur(View view, int position);
        void onVoice(View view, int position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment leaves the foreground.
        soundPlayer.stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPlayer.stopPlay();
    }

    /**
     * Lets code holding this fragment stop playback without a lifecycle change.
     */
    public void stopSound(){
        soundPlayer.stopPlay();
    }

}
