/*
 * Shows a paged list of live courses for one theme, whose themeId and title come from the
 * launching intent's extras. initView wires the list, the swipe refresh and the error layout and
 * makes the first request. requestData sends the user's uid, themeId and the current pageIndex,
 * and the listener from getRequestDataListener either replaces the adapter's rows (page 0) or
 * appends to them. pageIndex is shared state: loadMore advances it, onRefresh resets it to 0, and
 * a failed later page steps it back. Tapping a row opens the player or the detail screen, with the
 * course fields copied into extras.
 */
package com.tallelio.ui.home.activity;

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
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.home.adapter.TeacherLiveCourseListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherLiveCourseListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    TeacherLiveCourseListAdapter adapter;
    /**
     * Zero-based page that the next request asks for; page 0 makes the response replace the list,
     * and any higher page appends to it.
     */
    int pageIndex = 0;
    /**
     * Both are set in init from the intent extras; themeId goes into every request and title
     * becomes the action bar title.
     */
    String themeId,title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_live_course_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The launching intent must carry extras; getString gives null for a missing key.
        Bundle bundle = getIntent().getExtras();
        themeId = bundle.getString("themeId");
        title = bundle.getString("title");
    }

    @Override
    protected void initView() {
        initActionBar(title);
        listView.setLoadMoreListen(this);
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until the first successful object response turns it on in
        // onApiSuccess.
        swRefreshLayout.setEnabled(false);
        adapter = new TeacherLiveCourseListAdapter(aty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = adapter.getDataSource().optJSONObject(position);
                Intent intent;
                // enrollment_state 1 opens the player directly; any other value, including a
                // missing field (optInt gives 0), opens the detail screen.
                if(item.optInt("enrollment_state") == 1){
                    intent = new Intent(aty,LivePlayerActivity.class);
                }else{
                    intent = new Intent(aty,LiveDetailActivity.class);
                }
                intent.putExtra("introduce", item.optString("introduce"));//课程介绍
                intent.putExtra("is_discount", item.optString("is_discount"));//是否打折
                intent.putExtra("uid", item.optString("uid"));//讲师UID
                intent.putExtra("name", item.optString("name"));//讲师名称
                intent.putExtra("avatar", item.optString("profile_image_url"));//讲师头像
                intent.putExtra("url", item.optString("detail_url"));//课程详情URL
                intent.putExtra("share_url", item.optString("share_url"));//分享的链接
                intent.putExtra("enrollment_state", item.optString("enrollment_state"));//报名状态
                intent.putExtra("course_no", item.optString("course_no"));//课程编号
                // A missing or non-numeric course_fee or discount_fee gives 0.
                intent.putExtra("course_fee", (float) item.optDouble("course_fee", 0));//课程原价
                intent.putExtra("discount_fee", (float) item.optDouble("discount_fee", 0));//课程现价
                intent.putExtra("shareImage", item.optString("pic_url_1"));//分享图片
                intent.putExtra("pic_url_1", item.optString("pic_url_1"));//课程第一张大图
                intent.putExtra("pic_url_2", item.optString("pic_url_2"));//课程第二张大图
                intent.putExtra("pic_url_3", item.optString("pic_url_3"));//课程第三张大图
                intent.putExtra("course_name", item.optString("course_name"));//课程名字
                intent.putExtra("live_start_time", item.optString("live_start_time"));//直播开始时间
                intent.putExtra("live_end_time", item.optString("live_end_time"));//直播结束时间
                // live_state is always sent as "3", whatever the item holds.
                intent.putExtra("live_state", "3");
                // Wraps play_url in a one-element array shaped like [{"mp4_url": ...}] and passes
                // its JSON text; if building it throws, playback_url is left out and the screen
                // still starts.
                try {
                    JSONArray jsonList = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("mp4_url",item.optString("play_url"));
                    jsonList.put(json);
                    intent.putExtra("playback_url",jsonList.toString());//直播回放的URL
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the layout to type 2 and retries the current pageIndex.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        swRefreshLayout.setOnRefreshListener(this);
        requestData();
    }

    @Override
    protected void onResume() {
        // Redraws the visible rows each time the activity returns to the foreground, before the
        // superclass onResume runs.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    public void requestData() {
        // Callers set pageIndex before calling, because the request sends whatever value it holds
        // at that moment.
        HttpApi.courseSystem.courseRecordList(aty,AppContext.getUid(),themeId,pageIndex, getRequestDataListener());
    }

    /**
     * A new listener is built for each request, but it reads pageIndex when the response arrives,
     * not when the request was sent.
     */
    public ApiJsonResponse getRequestDataListener() {
        return new ApiJsonResponse() {
            @Override
            public void onFinish() {
                swRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onApiFailure(int errorNo, String strMsg) {
                // A failed later page steps pageIndex back, so the next loadMore asks for the same
                // page again; for example, a failure on page 2 leaves pageIndex at 1 and loadMore
                // retries page 2. A failure on page 0 leaves it at 0.
                if (pageIndex > 0) {
                    pageIndex--;
                    listView.onLoadComplete();
                }
                // Error type 1 shows only when no rows are listed; if rows are already present,
                // they stay on screen.
                if (adapter.getDataSource().length() == 0) {
                    mErrorLayout.setErrorType(1);
                }
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                // A bare array response can only set the empty state; its items are not added to
                // the adapter.
                if (adapter.getCount() == 0 && response.length() == 0) {
                    mErrorLayout.setErrorType(3);
                }
            }

            @Override
            public void onApiSuccess(JSONObject data) {
                swRefreshLayout.setEnabled(true);
                // record_info holds this page's rows.
                JSONArray jsonArray = data.optJSONArray("record_info");
                data.optString("buy_count");

                // Three cases: nothing shown and nothing returned gives empty state 3; page 0
                // replaces the list; any later page appends. For example, a refresh returning 10
                // rows swaps the list for those 10 even when 30 were shown. Both data branches set
                // type 4.
                if (adapter.getCount() == 0 && jsonArray.length() == 0) {
                    mErrorLayout.setErrorType(3);
                } else if (pageIndex == 0) {
                    adapter.setDataSource(jsonArray);
                    adapter.notifyDataSetChanged();
                    swRefreshLayout.setRefreshing(false);
                    mErrorLayout.setErrorType(4);
                } else {
                    adapter.addDataSource(jsonArray);
                    // Ends the load-more state that the list began when it called loadMore.
                    listView.onLoadComplete();
                    mErrorLayout.setErrorType(4);
                }
            }
        };
    }

    @Override
    public void loadMore() {
        // pageIndex is advanced before the request and is rolled back if the request fails.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Resetting pageIndex to 0 makes the response replace the list instead of appending to it.
        swRefreshLayout.setRefreshing(true);
        pageIndex = 0;
        requestData();
    }
}
