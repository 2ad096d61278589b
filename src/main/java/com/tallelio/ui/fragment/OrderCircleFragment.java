/*
 * Shows a paged list from the order-circle API for the current user, with load-more and an error
 * layout. It pages the same way as MyCourseFragment: initView builds the adapter and listeners and
 * makes the first request; listHandler replaces the rows on page 0 and appends them on later
 * pages; a failed load-more steps page back. Pull-to-refresh starts switched off, so the refresh
 * listener set in initView runs only once the swipe layout is enabled.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.adapter.OrderCircleAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;

public class OrderCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    OrderCircleAdapter adapter;
    /**
     * Zero-based page number sent with each request; loadMore raises it and a refresh resets it.
     */
    int page = 0;

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(getContext(), msg);
            // Undoes the increment from loadMore so the next attempt asks for the same page again.
            if (page > 0) {
                page--;
                listView.onLoadComplete();
            }
            // As in MyCourseFragment, the error state (tap to retry) shows only when nothing is
            // listed yet.
            mErrorLayout.setErrorType(adapter.getCount() == 0 ? 1 : 4);
            swRefreshLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onApiSuccess(JSONArray response) {
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {
                // Page 0 replaces the rows and later pages are appended, with type 4 set on both
                // paths.
                if (page == 0) {
                    adapter.setDataSource(response);
                    adapter.notifyDataSetChanged();
                    mErrorLayout.setErrorType(4);
                } else {
                    if (response.length() == 0) {
                    }
                    adapter.addDataSource(response);
                    listView.onLoadComplete();
                    mErrorLayout.setErrorType(4);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_circle;
    }

    @Override
    protected void initView(View rootView) {
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // The gesture is switched off, though a refresh listener is still attached below.
        swRefreshLayout.setEnabled(false);
        adapter = new OrderCircleAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        // This anonymous listener, not the fragment's own onRefresh, is the one registered; both
        // reset page to 0 and request again.
        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swRefreshLayout.setRefreshing(true);
                page = 0;
                requestData();
            }
        });
        // Made after the adapter and listeners exist, since listHandler uses them.
        requestData();
    }

    public void requestData() {
        HttpApi.circle.orderCircle(getContext(), AppContext.getUid(), page, listHandler);
    }

    @Override
    public void loadMore() {
        // Raised before the request and lowered again by onApiFailure if the load fails.
        page += 1;
        requestData();
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        page = 0;
        requestData();
    }


}
