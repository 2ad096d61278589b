/*
 * Shows a paged, pull-to-refresh list of teachers from the teacher search API, filtered by the
 * current request params, and can play each teacher's voice sample in place. onRefresh resets
 * pageIndex to 0 and loadMore advances it, and both go through requestData. Its answer lands in
 * listHandler, which replaces the list for page 0 and appends later pages. listHandler also saves
 * each parsed teacher locally and sets the error layout's state. The item click, the row play
 * button, onPause and onDestroyView all share one MediaPlayer, and lastIndex marks the row whose
 * sample last started.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.TeacherModel;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    TeacherListAdapter adapter;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    /**
     * Page sent with each request; 0 means the answer replaces the rows instead of being appended.
     */
    int pageIndex;
    /**
     * One player reused for every sample; created in initView and released in onDestroyView.
     */
    MediaPlayer mediaPlayer;

    /**
     * Filters sent with every request; null until setParams, the arguments or initView fill it.
     */
    RequestParams paramsList;

    /**
     * Shared by every request; answers can arrive after the view is unbound, hence the null checks
     * on bound views.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
            // onFinish stops the spinner whether the request succeeded or failed.
            if (swip != null)
                swip.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            TeacherFragment.this.showToast(msg);
            // Type 1 is set only when nothing is on screen, so a failed load-more leaves the shown
            // rows alone.
            if (adapter.getDataSource().size() == 0 && mErrorLayout != null)
                mErrorLayout.setErrorType(1);
            // Undoes loadMore's increment so the next scroll asks for the same page, e.g. page 3
            // fails and pageIndex goes back to 2; a failed refresh stays at 0.
            if (pageIndex > 0) {
                pageIndex--;
                if (listView != null) listView.onLoadComplete();
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // A null swip means the view was unbound, and the whole answer is then dropped,
            // including the local save.
            if (swip != null) {
                swip.setEnabled(true);
                List<TeacherModel> list = new ArrayList<TeacherModel>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        TeacherModel model = new TeacherModel();
                        // Every freshly parsed row starts with its playing mark off.
                        model.setIsShow(false);
                        JSONObject json = response.optJSONObject(i);
                        model.set(json); //解析
                        model.save(); //保存到本地
                        list.add(model);
                    }
                    // First page: the rows are replaced and load-more is attached again, since an
                    // earlier empty page may have detached it.
                    if (pageIndex == 0) {
                        listView.setLoadMoreListen(TeacherFragment.this);
                        adapter.setDataSource(list);
                        adapter.notifyDataSetChanged();
                        if (adapter.getDataSource().size() == 0) {
                            mErrorLayout.setErrorType(3);

                        }else {
                            mErrorLayout.setErrorType(4);
                        }
                    } else {
                        listView.onLoadComplete();
                        // An empty later page means there is no more data, so load-more stays
                        // detached until a first-page answer attaches it again.
                        if (response.length() != 0) {
                            adapter.addDataSource(list);
                        }else {
                            listView.setLoadMoreListen(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs on success and on exceptions too; an empty first page keeps the 3
                    // set above.
                    if (adapter.getCount() > 0) mErrorLayout.setErrorType(4);
                }
            }
        }
    };

    /**
     * Runs with the views already bound: it builds the adapter and player, wires the listeners,
     * and requests page 0 only if filters were supplied.
     */
    @Override
    protected void initView(View rootView) {
        // setParams may have come first (TeacherAndCourseActivity calls it right after
        // newInstance), or the params-taking newInstance gave the filters; either request was left
        // until the list exists.
        boolean asked = paramsList != null;
        if (!asked) {
            paramsList = new RequestParams();
        }
        // Created here because the item click and the row play button both use it.
        mediaPlayer = new MediaPlayer();
        adapter = new TeacherListAdapter(aty);
        adapter.setOnTeacherItemClickListener(getOnTeacherItemClickListener());
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Playback stops before the profile opens, so the sample does not go on
                    // playing behind it.
                    mediaPlayer.stop();
                    TeacherModel data = (TeacherModel) adapter.getDataSource().get(position);
                    Intent intent = new Intent(view.getContext(), TeacherProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", data.uid);
                    bundle.putString("name", data.name);
                    bundle.putString("voice_url", data.voice_url);
                    bundle.putString("avatar", data.profile_image_url);
                    bundle.putString("courses", data.courses);
                    bundle.putString("language_name", data.language_name);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        // Filters from the params-taking newInstance replace anything setParams stored earlier.
        Bundle bundle = getArguments();
        if(bundle != null) { //获取父fragment传递过来的参数
            SerializableRequestParams params = (SerializableRequestParams) bundle.getSerializable("params");
            paramsList = params.getParams();
            asked = true;
        }

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is set before the retry, which reuses the current pageIndex and filters.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        if (asked) {
            requestData();
        }
    }

    /**
     * Sends the current pageIndex and paramsList; the answer is handled by listHandler.
     */
    public void requestData(){
        HttpApi.teacherList.searchList(getContext(),pageIndex,paramsList,listHandler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher;
    }

    /**
     * Handles each row's play button, toggling between stopping the current sample and starting
     * the tapped row's sample.
     */
    private TeacherListAdapter.OnTeacherItemClickListener getOnTeacherItemClickListener() {
        return new TeacherListAdapter.OnTeacherItemClickListener() {
            @Override
            public void onIsShow(View view, int position) {
                // During a real-time audio call, playback is refused with a toast.
                if(AppContext.isRealAudio()){
                    showToast("实时语音通话中，请挂断后使用");
                }else {
                    try {
                        // While a sample plays, a tap on any row stops it and clears the mark on
                        // lastIndex's row, not on the tapped one; another tap is needed to play a
                        // new sample.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            TeacherModel model = (TeacherModel) adapter.getItem(lastIndex);
                            model.isShow = false;
                        } else {
                            TeacherModel newModel = (TeacherModel) adapter.getItem(position);
                            // reset returns the player to idle so a new data source can be set
                            // after earlier use.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(newModel.voice_url);
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    TeacherModel model = (TeacherModel) adapter.getItem(lastIndex);
                                    model.isShow = true;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    TLog.log("播放完成：" + lastIndex);
                                    TeacherModel model = (TeacherModel) adapter.getItem(lastIndex);
                                    model.isShow = false;
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            // The preparation result arrives later on the main thread, so
                            // lastIndex already holds the tapped row when onPrepared and
                            // onCompletion read it; e.g. tapping row 5 marks row 5 as playing.
                            lastIndex = position;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Refreshes the rows after either branch, even when an exception was caught.
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void loadMore() {
        // Moves to the next page before the request. The count is rolled back if the request
        // fails.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        swip.setRefreshing(true);
        // Resetting to 0 makes the answer replace the rows and attach load-more again.
        pageIndex = 0;
        requestData();
    }

    public static TeacherFragment newInstance() {
        TeacherFragment f = new TeacherFragment();
        return f;
    }

    /**
     * The params are stored under "params", the key initView reads.
     */
    public static TeacherFragment newInstance(SerializableRequestParams params) {
        TeacherFragment f = new TeacherFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        f.setArguments(args);
        return f;
    }

    /**
     * A null params is ignored. Otherwise the filters are swapped and a request goes out for the
     * first page (at once when the view exists, else from initView).
     */
    public void setParams(SerializableRequestParams params) {
        if (params != null) {
            this.paramsList = params.getParams();
            this.pageIndex = 0;
            // Before the view exists the answer would find no list: initView asks then.
            if (adapter != null) {
                this.requestData();
            }
        }
    }
    /**
     * Row whose sample last started; -1 until any sample has been played.
     */
    int lastIndex  = -1;
    @Override
    public void onPause() {
        super.onPause();
        // Only when a sample has been started: its mark is cleared and any playback is stopped.
        if(lastIndex != -1){
            TeacherModel model = (TeacherModel) adapter.getItem(lastIndex);
            if(model != null){
                model.isShow = false;
                adapter.notifyDataSetChanged();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) { //当在 播放的时候切换了activiti
                    mediaPlayer.stop();                             //停止播放
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after release makes onPause's null check skip the player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }
}
