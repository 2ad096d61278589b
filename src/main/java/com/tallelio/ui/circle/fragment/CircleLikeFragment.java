/*
 * Shows a paged list of entries from HttpApi.circle.likeList, with pull-to-refresh, load-more, and
 * a detail screen on row tap. Paging turns on pageIndex: refresh resets it to 0 and loadMore
 * increments it. The response handler then either replaces or appends the adapter's JSON array,
 * and decrements the page again when a later page fails. A tap requests the topic detail and
 * starts CircleDetailActivity only once that JSON arrives.
 */
package com.tallelio.ui.circle.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.adapter.LikeListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleLikeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    LikeListAdapter adapter;
    int pageIndex;

    @Override
    protected void initView(View rootView) {
        adapter = new LikeListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(getOnItemClickListener());
        swip.setOnRefreshListener(this);
        // A tap on the error layout sets type 2 and requests the current page again.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        requestData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle_likelist;
    }

    public void requestData() {
        HttpApi.circle.likeList(getContext(), AppContext.getUid(), pageIndex, getRequestListener());
    }

    public static CircleLikeFragment newInstance() {
        CircleLikeFragment f = new CircleLikeFragment();
        return f;
    }

    @Override
    public void loadMore() {
        // Incremented before the request, so a failure handler can undo it and the same page is
        // retried on the next loadMore.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        if (swip != null) {
            swip.setRefreshing(true);
        }
        pageIndex = 0;
        requestData();
    }

    public ApiJsonResponse getRequestListener() {
        return new ApiJsonResponse() {
            @Override
            public void onFinish() {
                // Guards against a response arriving after unbind has nulled the views.
                if (swip != null) {
                    swip.setRefreshing(false);
                }
            }

            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
                // An empty adapter shows the error layout. A failed later page drops pageIndex
                // back, e.g. 3 to 2, and closes the footer; a failed refresh over existing data
                // leaves only the toast.
                if (adapter.getDataSource().length() == 0) {
                    mErrorLayout.setErrorType(1);
                } else if (pageIndex > 0) {
                    pageIndex--;
                    listView.onLoadComplete();
                }
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                if (swip != null) {
                    swip.setEnabled(true);
                }
                // Type 3 only when nothing is shown and nothing came back. On page 0 the data is
                // replaced outright, so an empty refresh over a filled list clears it and sets
                // type 4.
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
                        adapter.notifyDataSetChanged();
                        listView.onLoadComplete();
                    }
                    mErrorLayout.setErrorType(4);
                }
            }
        };
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Missing topic_id or uid becomes an empty string through optString, and the
                // detail request is sent anyway.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                String topicId = json.optString("topic_id");
                String uid = json.optString("uid");
                HttpApi.circle.circleDetail(aty, uid, topicId, getDetailListener());
            }
        };
    }

    public ApiJsonResponse getDetailListener() {
        return new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                // The whole detail response travels as a JSON string under the data extra.
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("data", response.toString());
                startActivity(intent);
            }

            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
            }
        };
    }

}
