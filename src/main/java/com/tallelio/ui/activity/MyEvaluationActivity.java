/*
 * Lists the user's evaluations page by page, under a header of tag chips that show each tag's name
 * and count. Pull-to-refresh resets pageIndex to 0 and scrolling to the end advances it; both then
 * call requestData. A single listHandler decides from pageIndex whether to rebuild the tags and
 * replace the rows or to append them. Its onFinish stops the refresh indicator and clears the
 * list's load-more state.
 */
package com.tallelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.EvaluationListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.TDevice;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评价
 */
public class MyEvaluationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    EvaluationListAdapter adapter;

    /**
     * Zero-based page to request next: loadMore increments it before the call and a failure steps
     * it back, so a retry asks for the same page.
     */
    int pageIndex = 0;
    FlowLayout viewTags;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_evaluation;
    }

    @Override
    protected void initView() {
        initActionBar("评价");

        // headerview
        View headerView = LayoutInflater.from(aty).inflate(R.layout.layout_my_evaluation_header, null);
        listView.addHeaderView(headerView);

        viewTags = (FlowLayout) headerView.findViewById(R.id.fy_tags);

        adapter = new EvaluationListAdapter(this);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this); // 加载更多

        swRefreshLayout.setOnRefreshListener(this);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        requestData();

    }

    private void requestData() {
        HttpApi.evaluation.list(aty, AppContext.getUid(), pageIndex, 1, listHandler);
    }

    @Override
    public void loadMore() {
        // The increment comes before the request; onApiFailure undoes it, so the failed page is
        // requested again next time.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        // Resetting to 0 makes the handler rebuild the tags and replace the rows instead of
        // appending.
        pageIndex = 0;
        requestData();
    }

    // 获取列表
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
            listView.onLoadComplete();
        }

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // This guard keeps the index from dropping below 0 when the first page fails.
            if (pageIndex > 0) {
                pageIndex--;
            }
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // An evaluated_count of 0, or a missing one since optInt then gives 0, shows type 3
            // and leaves the adapter and tags as they were.
            if (response.optInt("evaluated_count") == 0) {
                // 没有评价
                mErrorLayout.setErrorType(3);

            } else {
                JSONArray array = response.optJSONArray("evaluations");
                if (pageIndex == 0) {
                    // The chips are cleared first so a refresh does not duplicate them; they are
                    // only built for page 0.
                    viewTags.removeAllViews();
                    // One params object is shared by every chip: wrap content, with 7 dp gaps on
                    // the right and bottom.
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, (int) TDevice.dpToPixel(7), (int) TDevice.dpToPixel(7));

                    JSONArray tags = response.optJSONArray("tags");
                    for (int i = 0; i < tags.length(); i++) {
                        TextView btn = (TextView) LayoutInflater.from(aty).inflate(R.layout.txt_tag3, null);
                        btn.setLayoutParams(params);

                        JSONObject tag = tags.optJSONObject(i);
                        int count = tag.optInt("count");
                        // A count of 0 or less shows the name alone; a count of 3 for a tag named
                        // Patient shows "Patient(3)".
                        if (count > 0) {
                            btn.setText(tag.optString("name") + "(" + count + ")");
                        } else {
                            btn.setText(tag.optString("name"));
                        }

                        viewTags.addView(btn);
                    }

                    adapter.setDataSource(array);
                } else {
                    if (response.length() == 0) {

                    }
                    // Later pages are appended after the rows already shown.
                    adapter.addDataSource(array);
                }

                adapter.notifyDataSetChanged();
                mErrorLayout.setErrorType(4);
            }
        }
    };
}
