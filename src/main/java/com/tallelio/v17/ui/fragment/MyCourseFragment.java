/*
 * Lists the current user's courses for one state, passed in through newInstance, with
 * pull-to-refresh and paging. onRefresh resets pageIndex to 0 and loadMore increments it, and both
 * call requestData. The shared listHandler uses pageIndex to decide whether a reply replaces the
 * adapter data or is appended to it. The EmptyLayout shows loading, error and empty states, and
 * tapping it retries the current page.
 */
package com.tallelio.v17.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.v17.ui.adapter.MyCourseAdapter;

import org.json.JSONArray;

/**
 * @ClassName: MyCourseFragment 我的课程列表Fragment
 * @Description: 按状态显示课程列表
 */
public class MyCourseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    MyCourseAdapter adapter;
    /**
     * Zero-based page number sent with each request. It is the only paging state and is shared by
     * refresh, load-more and the response handler.
     */
    int pageIndex;

    @Override
    protected void initView(View view) {
        listView.setLoadMoreListen(this);
        swRefreshLayout.setOnRefreshListener(this);
        adapter = new MyCourseAdapter(aty);
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        // The first load runs with pageIndex 0 as soon as the views are bound.
        requestData();
    }

    public void requestData() {
        // Requires the arguments set by newInstance, because getArguments() returns null for a
        // fragment created without them.
        String state = getArguments().getString("state");
        HttpApi.courseSystemList.stateList(aty, AppContext.getUid(), state, pageIndex, listHandler);
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String errorMsg) {
            showToast(errorMsg);
            // A failed later page rolls pageIndex back, so the next loadMore asks for the same
            // page again. For example, a failure on page 2 returns pageIndex to 1, and the next
            // scroll requests page 2 again.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }
            if (adapter.getCount() == 0)
                mErrorLayout.setErrorType(1);
        }


        @Override
        public void onApiSuccess(JSONArray jsonArray) {
            // Error type 3 is used only when the adapter holds nothing and the reply is empty. Any
            // other reply ends with type 4.
            if (adapter.getCount() == 0 && jsonArray.length() == 0){
                mErrorLayout.setErrorType(3);
            }else {
                // Page 0 replaces the data source. Later pages are appended, and the list is told
                // that its load-more has finished.
                if (pageIndex == 0) {
                    adapter.setDataSource(jsonArray);
                    adapter.notifyDataSetChanged();
                } else {
                    if (jsonArray.length() == 0) {
                    }
                    adapter.addDataSource(jsonArray);
                    listView.onLoadComplete();
                }
                mErrorLayout.setErrorType(4);
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    public void loadMore() {
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Refreshing is switched on here and switched off by listHandler.onFinish after either
        // success or failure.
        swRefreshLayout.setRefreshing(true);
        pageIndex = 0;
        requestData();
    }

    public static MyCourseFragment newInstance(String state) {
        MyCourseFragment f = new MyCourseFragment();
        Bundle args = new Bundle();
        args.putString("state", state);
        f.setArguments(args);
        return f;
    }

}
