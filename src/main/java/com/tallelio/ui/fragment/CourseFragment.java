/*
 * Shows a paged list of courses matching the filters in paramsList, with swipe-to-refresh,
 * load-more at the list's end and a retry on the error layout. Every path ends in requestData. It
 * asks the theme endpoint when the filters carry theme_id and the search endpoint otherwise, and
 * hands the answer to the shared listHandler. The handler reads pageIndex when the answer arrives:
 * page 0 replaces the rows and later pages are appended. Tapping a row opens a detail screen with
 * the row's fields as extras.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Bind;

import com.loopj.android.http.RequestParams;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.ui.adapter.CourseAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    /**
     * Non-null once initView has run; setParams takes that as the sign that the list exists.
     */
    CourseAdapter adapter;
    /**
     * Zero-based page asked of the server; 0 makes listHandler replace the rows, anything higher
     * makes it append.
     */
    int pageIndex;
    /**
     * Request filters; null until setParams or initView fills it.
     */
    RequestParams paramsList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void initView(View view) {
        // setParams may have come first (the tab screens call it right after newInstance); its
        // request was left until the list exists.
        boolean asked = paramsList != null;
        // Without earlier filters an empty set is made and no request is sent here, so a fragment
        // made by newInstance() stays empty until the user refreshes or scrolls to load more.
        if (!asked) {
            paramsList = new RequestParams();
        }

        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        adapter = new CourseAdapter(aty);
        adapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Rows come from the adapter's JSONArray by position; optString gives "" for any
                // key the row lacks, so every extra is present even when empty.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                String url = json.optString("detail_url");
                String pic_url_1 = json.optString("pic_url_1");
                String pic_url_2 = json.optString("pic_url_2");
                String pic_url_3 = json.optString("pic_url_3");
                String courseNo = json.optString("course_no");
                String uid = json.optString("uid");
                String name = json.optString("name");
                String avatar = json.optString("profile_image_url");
                String lessonTime = json.optString("lesson_time");
                // Theme, search and category lists hold teacher courses (course_type 0) too, which
                // have their own detail screen.
                Intent intent = new Intent(aty, "0".equals(json.optString("course_type"))
                        ? CourseDetailsActivity.class : PlatformCourseDetailsActivity.class);
                intent.putExtra("course_fee", json.optString("course_fee"));
                intent.putExtra("discount_fee", json.optString("discount_fee"));
                intent.putExtra("url", url);
                intent.putExtra("courseNo", courseNo);
                intent.putExtra("uid", uid);
                intent.putExtra("name", name);
                intent.putExtra("avatar", avatar);
                intent.putExtra("pic_url_1",pic_url_1);
                intent.putExtra("pic_url_2",pic_url_2);
                intent.putExtra("pic_url_3",pic_url_3);
                intent.putExtra("introduce", json.optString("introduce"));
                intent.putExtra("courseIntroduce", json.optString("introduce"));
                intent.putExtra("enrollmentCount", json.optString("enrollment_count"));
                intent.putExtra("is_discount", json.optString("is_discount"));
                intent.putExtra("shareImage", json.optString("pic_url_1"));
                intent.putExtra("shareTitle",json.optString("course_name"));
                intent.putExtra("lessonTime",lessonTime);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }

        });
        if (asked) {
            requestData();
        }
    }

    public void requestData() {
        // A filter set with theme_id goes to the theme list; any other, including an empty one,
        // goes to search.
        if (paramsList.has("theme_id")) {
            HttpApi.courseSystem.themeList(getContext(), "", pageIndex, paramsList, listHandler);
        } else {
            HttpApi.courseSystemList.search(getContext(),pageIndex, paramsList, listHandler);
        }
    }

    /**
     * Shared by refresh, load-more, retry and setParams, so the page an answer belongs to is read
     * from pageIndex when it arrives, not when it was asked.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
            // swip is null after the binder's unbind, and an answer can still arrive then.
            if (swip != null) {
                swip.setRefreshing(false);
            }
        }

        @Override
        public void onApiFailure(int statusCode, String content) {
            showToast(content);
            // Only a load-more sets pageIndex above 0, so only then is there a page to roll back
            // and a pending load-more to end with onLoadComplete.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }
            // The error state is shown only when no rows are on screen; rows already shown stay
            // after a failed load-more.
            if (adapter.getDataSource().length() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // An empty answer with no rows shown gives error type 3; with rows shown it falls
            // through, so a page-0 answer of [] over five rows replaces them with none and sets
            // type 4.
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {
                if (pageIndex == 0) {
                    adapter.setDataSource(response);
                    adapter.notifyDataSetChanged();
                } else {
                    if (response.length() == 0) {}
                    adapter.addDataSource(response);
                    listView.onLoadComplete();
                }
                if (mErrorLayout != null)
                    mErrorLayout.setErrorType(4);
            }
        }
    };

    @Override
    public void loadMore() {
        // The page counter advances before the request and is rolled back on failure, so the
        // next load-more asks for the failed page again.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        if (swip != null) {
            swip.setRefreshing(true);
        }
        // Resetting to page 0 makes the answer replace every row instead of appending.
        pageIndex = 0;
        requestData();
    }

    public static CourseFragment newInstance() {
        CourseFragment f = new CourseFragment();
        return f;
    }

    public static CourseFragment newInstance(SerializableRequestParams params) {
        CourseFragment f = new CourseFragment();

        Bundle args = new Bundle();
        args.putSerializable("params", params);

        f.setArguments(args);

        return f;
    }
    /**
     * A null argument is ignored; otherwise the filters are replaced and a request for the first
     * page is sent (at once when the view exists, else from initView).
     */
    public void setParams(SerializableRequestParams params) {
        if (params != null) {
            this.paramsList = params.getParams();
            // New filters start again from the first page, so the answer replaces the old rows
            // rather than being appended to them.
            pageIndex = 0;
            // Before the view exists the answer would find no list: initView asks then.
            if (adapter != null) {
                requestData();
            }
        }
    }
}
