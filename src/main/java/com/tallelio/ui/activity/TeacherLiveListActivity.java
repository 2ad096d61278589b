/*
 * Lists a teacher's live courses in a pull-to-refresh list that loads further pages as the user
 * reaches its end. The page field is shared by every request path: a refresh resets it to 0,
 * loadMore raises it, and the response handler uses it to replace the list on page 0 or to append
 * otherwise, rolling the increment back on failure. Tapping a row copies that course's fields into
 * an Intent for the player screen or the detail screen, depending on enrollment_state.
 */
package com.tallelio.ui.activity;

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
import com.tallelio.ui.adapter.LiveAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherLiveListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    String uid;
    /**
     * Counts from 0; requestData sends whatever value it holds at the time.
     */
    int page;

    LiveAdapter adapter;

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Hides the refresh spinner once the request ends.
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {

            AppContext.showToast(strMsg);
            // A failed later page undoes loadMore's increment, so the next attempt asks for the
            // same page: page 2 fails and goes back to 1, and the next loadMore asks for 2 again.
            // A failed first page leaves page at 0.
            if (page > 0) {
                page--;
                listView.onLoadComplete();
            }
            mErrorLayout.setErrorType(4);
            swRefreshLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onApiSuccess(JSONArray response) {

            try {

                // Pull-to-refresh is disabled in init and becomes enabled only after the first
                // successful response.
                swRefreshLayout.setEnabled(true);

                // Page 0 replaces the adapter's rows. Later pages are appended, and the list is
                // told its load-more has finished.
                if (page == 0) {
                    adapter.setDataSource(response);
                } else {
                    if (response.length() == 0) {
                    }

                    adapter.addDataSource(response);
                    listView.onLoadComplete();
                }
            }catch(Exception e){
                e.printStackTrace();

            }finally{
                // Runs after both success and a caught exception, setting the same error type as
                // the failure path and showing the refresh layout.
                mErrorLayout.setErrorType(4);
                swRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_live_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initActionBar("直播课");

        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        swRefreshLayout.setEnabled(false);

        adapter = new LiveAdapter(this);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        uid = getIntent().getStringExtra("uid");

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout retries the request with page unchanged.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        // This anonymous listener is the one the layout calls; like the activity's onRefresh, it
        // resets page to 0 and reloads.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is used directly as an index into the adapter's JSON array.
                JSONObject item = adapter.getDataSource().optJSONObject(position);

                Intent intent;

                // enrollment_state 1 opens LivePlayerActivity; any other value, including a
                // missing key, opens LiveDetailActivity.
                if (item.optInt("enrollment_state") == 1) {
                    intent = new Intent(aty, LivePlayerActivity.class);
                } else {
                    intent = new Intent(aty, LiveDetailActivity.class);
                }

                intent.putExtra("uid", item.optString("uid"));
                intent.putExtra("name", item.optString("name"));
                intent.putExtra("avatar", item.optString("profile_image_url"));
                intent.putExtra("url", item.optString("detail_url"));
                intent.putExtra("share_url", item.optString("share_url"));
                // Passed as a string, although it was compared as an int above.
                intent.putExtra("enrollment_state", item.optString("enrollment_state"));
                intent.putExtra("live_state", item.optString("live_state"));
                intent.putExtra("course_no", item.optString("course_no"));
                // The fee falls back to 0 when it is missing or not numeric.
                intent.putExtra("course_fee", (float) item.optDouble("course_fee", 0));
                intent.putExtra("discount_fee", (float) item.optDouble("discount_fee", 0));
                intent.putExtra("shareImage", item.optString("pic_url_1"));
                intent.putExtra("course_name", item.optString("course_name"));
                intent.putExtra("roomId", item.optString("room_id"));
                intent.putExtra("live_start_time", item.optString("live_start_time"));
                intent.putExtra("live_end_time", item.optString("live_end_time"));
                intent.putExtra("rtmp_ds_url", item.optString("rtmp_ds_url"));

                JSONArray array = item.optJSONArray("playback_urls");
                String playback_url = "";
                // playback_urls is passed as the array's JSON text, or as an empty string when the
                // array is missing or empty.
                if(array != null && array.length() > 0){
                    playback_url = array.toString();
                }
                intent.putExtra("playback_url", playback_url);

                startActivity(intent);
            }
        });

        requestData();
    }

    public void requestData() {
        // Sends uid, the fixed argument "2", the logged-in user's id from AppContext and the
        // current page, with results going to listHandler.
        HttpApi.courseSystemList.teacherCourseList(this, uid, "2", AppContext.getUid(), page, listHandler);
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void loadMore() {
        // page is increased before the response arrives and is rolled back on failure.
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        page = 0;
        requestData();
    }
}
