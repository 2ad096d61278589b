/*
 * Shows a paged course list with pull-to-refresh and load-more, and opens a details screen when a
 * row is tapped. onRefresh resets pageIndex to 0 and loadMore raises it by one before each call to
 * requestData. requestData picks the theme endpoint or the search endpoint from paramsList, and
 * both report to the shared listHandler. listHandler replaces the adapter data on page 0, appends
 * on later pages, steps pageIndex back on failure and sets the error layout's type. setParams
 * swaps in new query params and fetches at once.
 */
package com.tallelio.v17.ui.fragment;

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
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.v17.ui.activity.CourseDetailsActivity;
import com.tallelio.v17.ui.adapter.CourseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;


    CourseAdapter adapter;
    /**
     * Zero-based page sent with every request; while it is 0 a success replaces the adapter's rows
     * instead of appending them.
     */
    int pageIndex;


    public static CourseFragment newInstance() {
        CourseFragment f = new CourseFragment();
        return f;
    }

    /**
     * Packs the serializable params into the argument Bundle under the key "params".
     */
    public static CourseFragment newInstance(SerializableRequestParams params) {
        CourseFragment f = new CourseFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", params);
        f.setArguments(args);
        return f;
    }

    /**
     * Query params for every request; they start empty, so requestData uses search until setParams
     * supplies params that contain "theme_id".
     */
    RequestParams paramsList = new RequestParams();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }


    @Override
    protected void initView(View rootView) {

        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        adapter = new CourseAdapter(aty);
        adapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Every field is read with optString, so a key missing from the row's JSON becomes
                // an empty string extra rather than an exception.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                String url = json.optString("detail_url");
                String courseNo = json.optString("course_no");
                String uid = json.optString("uid");
                String name = json.optString("name");
                String avatar = json.optString("profile_image_url");
                Intent intent = new Intent(aty, CourseDetailsActivity.class);
                intent.putExtra("course_fee", json.optString("course_fee"));
                intent.putExtra("discount_fee", json.optString("discount_fee"));
                intent.putExtra("url", url);
                intent.putExtra("courseNo", courseNo);
                intent.putExtra("uid", uid);
                intent.putExtra("name", name);
                intent.putExtra("avatar", avatar);
                intent.putExtra("shareImage", json.optString("pic_url_1"));
                intent.putExtra("shareTitle", json.optString("course_name"));
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the layout to type 2 before retrying at the current pageIndex.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });


    }

    /**
     * One handler serves both endpoints, so its page logic depends only on pageIndex as it stands
     * when the response arrives.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
            // The views can be unbound by the time a response lands, hence the null checks here
            // and below.
            if (swip != null)
                swip.setRefreshing(false);

        }


        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // Undoes the increment from loadMore so the next load-more asks for the same page
            // again; with pageIndex 2, a failure leaves 1 and the next loadMore requests 2 again.
            if (pageIndex > 0) {
                pageIndex--;
                if (listView != null)
                    listView.onLoadComplete();
            }
            // The error layout is set only when nothing is shown, so rows already loaded stay
            // visible after a failed load-more.
            if (adapter.getDataSource().length() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(org.json.JSONArray response) {

            if (swip != null)
                swip.setEnabled(true);
            // Swipe is re-enabled before this check, so it is turned back on even when the list
            // views are already gone.
            if (mErrorLayout == null || listView == null)
                return;

            // An empty response while the adapter already has rows falls to the else branch and is
            // appended as nothing.
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {

                if (pageIndex == 0) {
                    adapter.setDataSource(response);
                    adapter.notifyDataSetChanged();
                } else {
                    if (response.length() == 0) {

                    }
                    adapter.addDataSource(response);
                    // Only the append path ends the load-more footer; a page-0 result is driven by
                    // the refresh spinner instead.
                    listView.onLoadComplete();
                }
                mErrorLayout.setErrorType(4);
            }

        }

    };


    public void requestData() {
        // The presence of "theme_id" alone decides the endpoint; both calls take the same
        // pageIndex and params.
        if (paramsList.has("theme_id")) {
            HttpApi.courseSystem.themeList(getContext(),pageIndex, paramsList, listHandler);
        } else {
            HttpApi.courseSystemList.search(getContext(),pageIndex, paramsList, listHandler);
        }

    }

    @Override
    public void loadMore() {
        // The page counter moves before the request; a failed load steps it back.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        if (swip != null) {
            swip.setRefreshing(true);
        }
        // Reset before the request so listHandler treats the result as a fresh first page.
        pageIndex = 0;
        requestData();
    }

    /**
     * A null argument is ignored and triggers no request.
     */
    public void setParams(SerializableRequestParams params) {
        if (params != null) {
            paramsList = params.getParams();
            requestData();
        }
    }
}
