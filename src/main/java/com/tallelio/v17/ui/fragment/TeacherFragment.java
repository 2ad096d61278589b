/*
 * Shows a paged, filterable list of teachers with pull-to-refresh, a voice-clip preview for each
 * row and a tap-through to TeacherProfileActivity. The filters live in paramsList, which comes
 * from the "params" argument or is replaced later by setParams. requestData sends the filters with
 * pageIndex, and listHandler turns the JSON reply into TeacherModel rows, saving each one and
 * either replacing or appending the adapter data. A single MediaPlayer owned by the fragment plays
 * one clip at a time, and lastIndex records the row whose clip was last started so its isShow flag
 * can be set and cleared. onPause stops playback and onDestroyView releases the player.
 */
package com.tallelio.v17.ui.fragment;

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
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.TLog;
import com.tallelio.v17.ui.activity.TeacherProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: TeacherFragment 教师搜索列表Fragment
 * @Description: 支持多条件筛选
 */
public class TeacherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {


    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    TeacherListAdapter adapter;

    /**
     * Defaults to empty params, so searchList can be called before any filters arrive.
     */
    RequestParams paramsList = new RequestParams();

    /**
     * Created in initView and released and nulled in onDestroyView. Every preview goes through
     * this one instance.
     */
    MediaPlayer mediaPlayer;

    /**
     * Zero-based page number, reset to 0 by onRefresh and setParams and incremented by loadMore.
     */
    int pageIndex;

    @Override
    protected void initView(View view) {

        mediaPlayer = new MediaPlayer();

        adapter = new TeacherListAdapter(aty);
        adapter.setOnTeacherItemClickListener(getOnTeacherItemClickListener());
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // 点击其他操作时结束播放
                    mediaPlayer.stop();

                    TeacherModel data = (TeacherModel) adapter.getDataSource().get(position);
                    // The profile screen receives the row's fields as string extras, so these keys
                    // must match the ones TeacherProfileActivity reads.
                    Intent intent = new Intent(view.getContext(),
                            TeacherProfileActivity.class);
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

        Bundle bundle = getArguments();
        // With the no-argument newInstance, paramsList stays at its empty default. Otherwise the
        // "params" entry must hold a SerializableRequestParams.
        if (bundle != null) {
            SerializableRequestParams params = (SerializableRequestParams) bundle.getSerializable("params");
            paramsList = params.getParams();
        }
        // initView makes no request. Data first loads when setParams, onRefresh or a tap on the
        // error layout calls requestData.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
    }

    public void requestData() {
        // Uses the current pageIndex and filters; setParams resets to the first page before
        // reloading.
        HttpApi.teacherList.searchList(getContext(), pageIndex, paramsList, listHandler);
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // swip is null once the binder has unbound the views, which can happen before a late
            // reply arrives. This check and the one in onApiSuccess then skip the UI work.
            if (swip != null)
                swip.setRefreshing(false);

        }

        @Override
        public void onApiFailure(int code, String errorMsg) {
            showToast(errorMsg);
            // The error view appears only when no rows are loaded. With rows present, only the
            // toast is shown.
            if (adapter.getDataSource().size() == 0)
                mErrorLayout.setErrorType(1);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            if (swip != null) {
                swip.setEnabled(true);
                List<TeacherModel> teacherlist = new ArrayList<>();
                // Set only for an empty first page. The return inside try still runs the finally
                // block, which reads this flag.
                boolean noData = false;
                try {
                    for (int i = 0; i < response.length(); i++) {
                        TeacherModel material = new TeacherModel();
                        // Every row starts with isShow false, so no playing marker carries over
                        // into freshly loaded rows.
                        material.setIsShow(false);
                        JSONObject obj = response.optJSONObject(i);
                        material.set(obj);
                        // Each row is saved before it is shown. For example, a page of 10 teachers
                        // makes 10 save calls.
                        material.save();
                        teacherlist.add(material);
                    }

                    // Page 0 replaces all rows. An empty result then shows the empty view (type
                    // 3), and any other result hides the error layout.
                    if (pageIndex == 0) {
                        adapter.setDataSource(teacherlist);
                        adapter.notifyDataSetChanged();
                        if (adapter.getDataSource().size() == 0) {
                            noData = true;
                            mErrorLayout.setErrorType(3);
                            return;
                        }
                        mErrorLayout.setErrorType(4);
                    } else {
                        listView.onLoadComplete();
                        if (response.length() == 0) {
                            // An empty later page removes the load-more listener, so no further
                            // pages are requested until the list is refreshed.
                            listView.setLoadMoreListen(null);
                        } else {
                            // Only non-empty later pages are appended.
                            adapter.addDataSource(teacherlist);
                        }
                    }
                } catch (Exception e) {
                    // A parse or save error stops this page before the adapter changes, but the
                    // finally block still sets type 4 unless noData was set.
                    e.printStackTrace();
                } finally {
                    // 无数据时保留空数据提示
                    if (!noData) {
                        mErrorLayout.setErrorType(4);
                    }
                }
            }
        }
    };

    /**
     * Adapter position of the clip last started, or -1 before the first play. It is read by the
     * prepared and completion listeners and by onPause.
     */
    int lastIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher;
    }

    private TeacherListAdapter.OnTeacherItemClickListener getOnTeacherItemClickListener() {
        return new TeacherListAdapter.OnTeacherItemClickListener() {
            @Override
            public void onIsShow(View v, int position) {
                // No preview plays while AppContext reports a real-time voice call.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                    return;
                }
                try {
                    // A tap while any clip is playing stops it and clears the flag on lastIndex's
                    // row, whichever row was tapped. Starting another clip then takes a second
                    // tap.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        TeacherModel model = (TeacherModel) adapter.getItem(lastIndex);
                        model.isShow = false;
                    } else {
                        final TeacherModel model = (TeacherModel) adapter.getItem(position);
                        // reset() returns the player to idle so setDataSource is allowed after an
                        // earlier clip. prepareAsync returns at once, and playback starts later in
                        // onPrepared.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(model.voice_url);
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
                        // lastIndex is set right after prepareAsync returns, before the prepared
                        // callback can run, so onPrepared and onCompletion mark the tapped row.
                        // For example, tapping row 3 sets lastIndex to 3, and row 3's isShow turns
                        // true once the clip plays.
                        lastIndex = position;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Redraws after either branch, so a stopped clip's marker disappears at once.
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void loadMore() {
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Also re-attaches the load-more listener, which an empty later page removes.
        swip.setRefreshing(true);
        pageIndex = 0;
        listView.setLoadMoreListen(this);
        requestData();
    }

    public static TeacherFragment newInstance() {
        TeacherFragment f = new TeacherFragment();
        return f;
    }

    public static TeacherFragment newInstance(SerializableRequestParams params) {
        TeacherFragment f = new TeacherFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        f.setArguments(args);
        return f;
    }

    /**
     * A null params is ignored. New filters restart at page 0 and load immediately.
     */
    public void setParams(SerializableRequestParams params) {
        if (params != null) {
            paramsList = params.getParams();
            pageIndex = 0;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only after a clip has been started. The row's flag is cleared even if playback had
        // already finished.
        if (lastIndex != -1) {
            TeacherModel model = (TeacherModel) adapter.getItem(lastIndex);
            if (model != null) {
                model.isShow = false;
                adapter.notifyDataSetChanged();
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // stop and release free the player, and nulling the field makes onPause's null check skip
        // it afterwards.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

}
