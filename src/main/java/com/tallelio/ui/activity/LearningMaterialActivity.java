/*
 * Shows the logged-in user's learning materials as a paged list with pull-to-refresh and
 * load-more, and opens each item in an HTML or PDF viewer. pageIndex is the shared page cursor:
 * refresh resets it to 0, load-more advances it, and listHandler moves it back when a load-more
 * fails. Page 0 is also cached per user in the local database, so initView can show the cached
 * rows before the first network reply.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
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
import com.tallelio.ui.adapter.LearningMaterialAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习材料
 */
public class LearningMaterialActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore {

    LearningMaterialAdapter adapter;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    @Bind(R.id.SwipeRefreshLayout)
    SwipeRefreshLayout swip;

    /**
     * Zero-based page number sent with each request; the page size is fixed at 30.
     */
    int pageIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_material;
    }

    @Override
    protected void initView() {
        initActionBar("学习库");
        AppUtil.umengEvent(aty, "umeng_study_lib_list");
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        listView.setLoadMoreListen(this);
        adapter = new LearningMaterialAdapter(aty);
        listView.setAdapter(adapter);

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
                // Each row has a type and a content field: type 1 opens the HTML viewer, and any
                // other type opens the PDF viewer with the file size.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                int type = json.optInt("type");
                try {
                    // content holds JSON as a string, so it is parsed here. A malformed value
                    // throws JSONException and no screen is opened.
                    JSONObject content = new JSONObject(json.optString("content"));
                    String title = json.optString("title");
                    if (type == 1) {//html
                        // The HTML address is the row's host followed directly by
                        // content.html_url, with no separator added: "h/" plus "a.html" gives
                        // "h/a.html".
                        String url = json.optString("host");
                        url += content.optString("html_url");
                        Intent i = new Intent(aty, MaterialHtmlActivity.class);
                        i.putExtra("url", url);
                        i.putExtra("title", title);



                        startActivity(i);
                    } else {//pdf
                        String url = content.optString("url");
                        Intent i = new Intent(aty, MaterialPdfActivity.class);
                        i.putExtra("url", url);
                        i.putExtra("size", content.optLong("file_size"));
                        i.putExtra("title", title);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // A guest sees nothing and sends no request. For a logged-in user, a non-empty cached page
        // 0 fills the list first and sets error type 4, and the request then refreshes it.
        if (AppContext.isLogin()) {
            Select query = new Select();
            From from = query.from(LearningMaterialModel.class).where("userid = ? and page = ?", AppContext.getUid(), 0);
            LearningMaterialModel learningMaterialModel = (LearningMaterialModel) from.executeSingle();
            if (learningMaterialModel != null && learningMaterialModel.getData().length() > 0) {
                mErrorLayout.setErrorType(4);
                adapter.setDataSource(learningMaterialModel.getData());
                adapter.notifyDataSetChanged();
            }
            requestData();
        }

    }

    private void requestData() {
        HttpApi.learningMaterial.list(aty, AppContext.getUid(), pageIndex, 30, listHandler);
    }

    @Override
    public void loadMore() {
        // Advances the cursor before requesting, and listHandler undoes this on failure. Example:
        // at page 2, a failed load-more to page 3 returns pageIndex to 2, so the next load-more
        // asks for page 3 again.
        pageIndex += 1;
        requestData();
    }

    @Override
    public void onRefresh() {
        swip.setRefreshing(true);
        // A refresh always restarts at page 0; a successful reply replaces the list and rewrites
        // the cache.
        pageIndex = 0;
        requestData();
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
            swip.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int i, String s) {
            showToast(s);
            // Only a failed load-more moves the cursor back and ends the list's loading state; a
            // failed page 0 leaves pageIndex at 0.
            if (pageIndex > 0) {
                pageIndex -= 1;
                listView.onLoadComplete();
            }
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray array) {
            // Error type 3 is set only when both the list and the reply are empty; any other reply
            // goes through the branch below.
            if (adapter.getCount() == 0 && array.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {

                // Page 0 replaces the adapter's rows. The user's cached page-0 row is then deleted
                // and the reply is saved as the new page 0.
                if (pageIndex == 0) {
                    adapter.setDataSource(array);
                    adapter.notifyDataSetChanged();
                    mErrorLayout.setErrorType(4);
                    new Delete().from(LearningMaterialModel.class).where("userid = ? and page = ?", AppContext.getUid(), 0).execute();
                    LearningMaterialModel learningMaterialModel = new LearningMaterialModel();
                    learningMaterialModel.page = pageIndex;
                    learningMaterialModel.data = array.toString();
                    learningMaterialModel.save();
                } else {
                    if (array.length() == 0) {
                    }
                    // Later pages are appended to the existing rows, and the list's loading state
                    // is cleared.
                    adapter.addDataSource(array);
                    listView.onLoadComplete();
                    mErrorLayout.setErrorType(4);
                }

            }
        }
    };

}
