/*
 * Shows the signed-in user's learning records as a paged list and opens the detail screen for a
 * tapped row, passing the row's uid on as teacher_id. On start it first fills the list from the
 * locally cached first page, if there is one, and then asks the server for page 0. loadMore raises
 * pageIndex and pull-to-refresh resets it to 0. The shared listHandler reads pageIndex to decide
 * whether a response replaces the list and the cache or is appended to the list. It lowers
 * pageIndex again when a later page fails. Nothing is requested while the user is logged out.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.Bind;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.LearningRecordModel;
import com.tallelio.ui.adapter.LearningRecordAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习记录
 */
public class LearningRecordActivity extends BaseActivity implements LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listView)
    LoadMoreListView listView;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    LearningRecordAdapter adapter;

    /**
     * Zero-based page number shared by loadMore, the refresh listener and listHandler; only page 0
     * is cached locally.
     */
    int pageIndex = 0;

    Toast toast;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_record;
    }

    @Override
    protected void initView() {
        initActionBar("学习记录");

        AppUtil.umengEvent(aty, "umeng_study_history_list");

        listView.setLoadMoreListen(this);
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until the first successful response turns it on in
        // onApiSuccess.
        swRefreshLayout.setEnabled(false);

        adapter = new LearningRecordAdapter(aty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject hands back the element held in the adapter's array, so setting
                // unread_count to 0 changes the shown row in place; onResume's
                // notifyDataSetChanged redraws it when the user comes back.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                String teacherId = json.optString("uid");
                try {
                    json.put("unread_count", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(aty, LearningRecordDetailActivity.class);
                intent.putExtra("teacher_id", teacherId);
                startActivity(intent);
            }
        });

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swRefreshLayout.setRefreshing(true);
                pageIndex = 0;
                requestData();
            }
        });

        // The cached rows appear at once, and the network request that follows replaces them on
        // success.
        if (AppContext.isLogin()) {
            // 从本地数据库获取最近聊过天的教师列表
            From from = new Select().from(LearningRecordModel.class).where("userid = ? and page = ?", AppContext.getUid(), 0);
            LearningRecordModel model = (LearningRecordModel) from.executeSingle();
            if (model != null && model.getData().length() > 0) {
                mErrorLayout.setErrorType(4);
                adapter.setDataSource(model.getData());
                adapter.notifyDataSetChanged();
            }
            requestData();
        }
    }

    @Override
    protected void onResume() {
        // Redraws rows whose data was changed while another screen was open, such as the unread
        // count reset on click.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Stops the pull-to-refresh spinner once a request has finished.
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            // Rolls back the increment from loadMore and ends the list's loading state, so the
            // next loadMore asks for the same page again.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }
            // The error state appears only when nothing is on screen; cached or earlier rows stay
            // visible after a failure.
            if (adapter.getDataSource().length() == 0)
                mErrorLayout.setErrorType(1);
        }

        @Override
        public void onApiSuccess(JSONArray jsonArray) {
            swRefreshLayout.setEnabled(true);

            // An empty response with an empty list shows the empty state, whatever the page.
            if (adapter.getCount() == 0 && jsonArray.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else if (pageIndex == 0) {
                adapter.setDataSource(jsonArray);
                adapter.notifyDataSetChanged();
                swRefreshLayout.setRefreshing(false);

                mErrorLayout.setErrorType(4);

                // 把最近聊天的第一页数据缓存到本地数据库
                From from = new Delete().from(LearningRecordModel.class).where("userid = ? and page = ?", AppContext.getUid(), 0);
                from.execute();

                LearningRecordModel model = new LearningRecordModel();
                // pageIndex is always 0 in this branch.
                model.page = pageIndex;
                model.data = jsonArray.toString();
                model.save();
            } else {
                // An empty later page only shows a toast; paging stays on, so another loadMore
                // requests the next index.
                if (jsonArray.length() == 0)
                    toast = AppContext.showToast("没有更多数据");

                adapter.addDataSource(jsonArray);
                listView.onLoadComplete();

                mErrorLayout.setErrorType(4);
            }
        }
    };

    public void requestData() {
        if (AppContext.isLogin()) {
            // Asks for page pageIndex with 30 records per page; listHandler receives the result.
            HttpApi.learningRecord.list(aty, AppContext.getUid(), pageIndex, 30, listHandler);
        }
    }

    @Override
    public void loadMore() {
        // The index goes up before the request and is rolled back on failure, so the next load
        // asks for the failed page again.
        pageIndex++;
        requestData();
    }
}
