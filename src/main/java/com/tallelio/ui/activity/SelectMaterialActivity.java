/*
 * Lists learning materials for one teacher in pages of 30, with pull-to-refresh and load-more, and
 * returns the picked item's file url, size and title to the caller. For a logged-in user, initView
 * first shows the cached first page from LearningMaterialModel, then requests fresh data.
 * listHandler replaces the list and rewrites the cache for page 0, and appends for later pages.
 * pageIndex, shared by loadMore, onRefresh and the failure handler, decides which of the two
 * happens.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.LearningMaterialModel;
import com.tallelio.ui.adapter.LessonMaterialAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习库
 */
public class SelectMaterialActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.SwipeRefreshLayout)
    SwipeRefreshLayout swip;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    LessonMaterialAdapter adapter;
    /**
     * Zero-based number of the page most recently requested.
     */
    int pageIndex = 0;
    String teacherId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_material;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Teacher id from the launching extras, passed with every list request; the intent must
        // carry extras.
        teacherId = getIntent().getExtras().getString("teacherId");
    }

    @Override
    protected void initView() {
        initActionBar("学习库");
        AppUtil.umengEvent(aty, "umeng_study_lib_list");
        swip.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        listView.setLoadMoreListen(this);

        adapter = new LessonMaterialAdapter(aty);
        listView.setAdapter(adapter);
        //加载失败-->点击重新加载
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtil.umengEvent(aty, "umeng_study_lib_detail");
                // The content field holds a JSON object encoded as a string, so it is parsed again
                // here. A malformed value is caught, and the click then does nothing.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                int type = json.optInt("type");
                try {
                    JSONObject content = new JSONObject(json.optString("content"));
                    String title = json.optString("title");
                    // Items of type 1 only show a toast; any other type is handed back to the
                    // caller.
                    if (type == 1) {
                        showToast("暂不支持");
                    } else {
                        String url = content.optString("url");
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        // file_size is read as a long and falls back to 0 if it is absent.
                        intent.putExtra("size", content.optLong("file_size"));
                        intent.putExtra("title", title);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // When the user is not logged in, no cache is read and no request is made, so the list
        // stays empty.
        if (AppContext.isLogin()) {
            From from = new Select()
                    .from(LearningMaterialModel.class)
                    .where("userid = ? and page = ?", AppContext.getUid(), 0);
            LearningMaterialModel model = (LearningMaterialModel) from.executeSingle();
            // The cached page is shown only if it holds at least one entry. The network request
            // follows either way, and on success it replaces what is shown.
            if (model != null && model.getData().length() > 0) {
                mErrorLayout.setErrorType(4);
                adapter.setDataSource(model.getData());
                adapter.notifyDataSetChanged();
            }
            requestData();
        }
    }


    /**
     * 获取学习库列表数据
     */
    private void requestData() {
        // Asks for 30 items at the current pageIndex; the page number is read at the moment the
        // request is made.
        HttpApi.learningMaterial.list(aty, AppContext.getUid(), teacherId, pageIndex, 30, listHandler);
    }


    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // Stops the refresh spinner whether the request succeeded or failed.
            swip.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // A failed later page rolls pageIndex back and ends the load-more state, while a
            // failed first page leaves pageIndex at 0.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }
            // The error view appears only when nothing is shown, so a failure over cached or
            // already loaded rows keeps the list visible.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // An empty response over an empty list sets type 3 and leaves the cache untouched.
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else if (pageIndex == 0) {
                adapter.setDataSource(response);
                adapter.notifyDataSetChanged();
                mErrorLayout.setErrorType(4);

                // Deletes the current user's page-0 row before saving this response as a fresh
                // row.
                new Delete()
                        .from(LearningMaterialModel.class)
                        .where("userid = ? and page = ?", AppContext.getUid(), 0)
                        .execute();
                LearningMaterialModel model = new LearningMaterialModel();
                model.page = pageIndex;
                model.data = response.toString();
                model.save();
            } else {
                if (response.length() == 0) {
                }
                // Later pages are appended to the existing rows and are not cached.
                adapter.addDataSource(response);
                listView.onLoadComplete();
                mErrorLayout.setErrorType(4);
            }
        }
    };

    @Override
    public void loadMore() {
        // pageIndex is advanced before the request and rolled back on failure, so the next load
        // asks for the failed page again.
        pageIndex += 1;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Resetting pageIndex to 0 makes the response replace the whole list and refresh the
        // cache.
        swip.setRefreshing(true);
        pageIndex = 0;
        requestData();
    }
}
