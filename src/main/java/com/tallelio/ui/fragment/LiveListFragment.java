/*
 * Shows a paged list of live courses for the state given to newInstance(String), with
 * pull-to-refresh, load-more and a retry on the error layout. Each path sets page and calls
 * requestData, and every answer goes to listHandler: page 0 replaces the rows and higher pages
 * append. Pull-to-refresh stays disabled until the first answer finishes. Tapping a row opens the
 * player or the detail screen, carrying the row's fields as extras.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.adapter.LiveAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    LiveAdapter adapter;
    /**
     * Zero-based page sent to the server; rolled back by one when a later page fails.
     */
    int page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initView(View view) {
        //refreshLayout
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Disabled while the first page loads; listHandler.onFinish enables it after the first
        // answer, success or failure.
        swRefreshLayout.setEnabled(false);
        //listView
        adapter = new LiveAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        // The listener actually registered; page 0 makes the answer replace all rows.
        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swRefreshLayout.setRefreshing(true);
                page = 0;
                requestData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                Intent intent;
                // An enrollment_state of 1 opens the player; any other value, including a missing
                // key that optInt reads as 0, opens the detail screen.
                if (json.optInt("enrollment_state") == 1) {
                    intent = new Intent(aty, LivePlayerActivity.class);
                } else {
                    intent = new Intent(aty, LiveDetailActivity.class);
                }
                intent.putExtra("introduce", json.optString("introduce"));
                intent.putExtra("is_discount", json.optString("is_discount"));
                intent.putExtra("uid", json.optString("uid"));
                intent.putExtra("name", json.optString("name"));
                intent.putExtra("avatar", json.optString("profile_image_url"));
                intent.putExtra("url", json.optString("detail_url"));
                intent.putExtra("share_url", json.optString("share_url"));
                // Sent as a string here, while the choice above reads it as an int.
                intent.putExtra("enrollment_state", json.optString("enrollment_state"));
                intent.putExtra("live_state", json.optString("live_state"));
                intent.putExtra("course_no", json.optString("course_no"));
                // An empty or non-numeric fee gives 0.
                intent.putExtra("course_fee", (float) json.optDouble("course_fee", 0));
                intent.putExtra("discount_fee", (float) json.optDouble("discount_fee", 0));
                intent.putExtra("shareImage", json.optString("pic_url_1"));
                intent.putExtra("pic_url_1",json.optString("pic_url_1"));
                intent.putExtra("pic_url_2",json.optString("pic_url_2"));
                intent.putExtra("pic_url_3",json.optString("pic_url_3"));
                intent.putExtra("course_name",json.optString("course_name"));
                intent.putExtra("roomId",json.optString("room_id"));
                intent.putExtra("live_start_time",json.optString("live_start_time"));
                intent.putExtra("live_end_time",json.optString("live_end_time"));
                intent.putExtra("rtmp_ds_url",json.optString("rtmp_ds_url"));
                // The playback URLs travel as the array's JSON text, e.g. ["u1","u2"] becomes the
                // string ["u1","u2"]; a missing or empty array is sent as "".
                JSONArray array = json.optJSONArray("playback_urls");
                String playbackUrl = "";
                if (array != null && array.length() > 0) {
                    playbackUrl = array.toString();
                }
                intent.putExtra("playback_url",playbackUrl);
                startActivity(intent);
            }
        });
        requestData();
    }

    public void requestData() {
        // state comes from the arguments set by newInstance(String) and is sent with
        // AppContext.getUid() and page on every request.
        String state = this.getArguments().getString("state");
        HttpApi.courseSystemList.liveCourseList(getContext(),AppContext.getUid(), page, state, listHandler);
    }

    /**
     * Shared by every request path, so page is read when the answer arrives to decide between
     * replacing and appending.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
            // Runs after success and failure alike, so the first answer of any kind turns
            // pull-to-refresh on.
            swRefreshLayout.setRefreshing(false);
            swRefreshLayout.setEnabled(true);
        }

        @Override
        public void onApiFailure(int statusCode, String content) {
            showToast(content);
            swRefreshLayout.setVisibility(View.VISIBLE);
            // Only a load-more sets page above 0; that page is rolled back and the pending
            // load-more ended with onLoadComplete, e.g. page 2 failing leaves page at 1.
            if (page > 0) {
                page--;
                listView.onLoadComplete();
            }
            // Error type 1 only when nothing is shown; with rows on screen type 4 is set and the
            // rows stay.
            if (adapter.getDataSource().length() == 0) {
                mErrorLayout.setErrorType(1);
            } else {
                mErrorLayout.setErrorType(4);
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // No rows and an empty answer give error type 3; otherwise the answer is applied and
            // type 4 set, so an empty page-0 answer over existing rows clears them.
            if (adapter.getDataSource().length() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {
                if (page == 0) {
                    adapter.setDataSource(response);
                } else {
                    if (response.length() == 0) {
                    }
                    adapter.addDataSource(response);
                    listView.onLoadComplete();
                }
                mErrorLayout.setErrorType(4);
            }
        }
    };

    @Override
    public void loadMore() {
        // Incremented before the request and rolled back on failure, so a failed page is
        // requested again by the next load-more.
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Resets to the first page so the answer replaces the rows.
        swRefreshLayout.setRefreshing(true);
        page = 0;
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static LiveListFragment newInstance() {
        LiveListFragment f = new LiveListFragment();
        return f;
    }

    public static LiveListFragment newInstance(String state) {
        LiveListFragment f = new LiveListFragment();

        Bundle args = new Bundle();
        // Stored in the arguments, where requestData reads it on every request.
        args.putString("state", state);

        f.setArguments(args);

        return f;
    }
}
