/*
 * Lets the user pick one learning level for a language and save it. init reads the language id,
 * and initView wires the save button, the retry on the error layout and row taps, then requests
 * the level list. When the list arrives, the row matching the level cached for the user in the
 * local database is pre-selected. Selection is a "selected" flag inside each row's JSON object:
 * taps rewrite it, getSelectedId reads it, and save sends that id for the current user.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.LearnInfoModel;
import com.tallelio.ui.adapter.LearningLevelAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习等级
 */
public class LearningLevelActivity extends BaseActivity {
    String lan_id;


    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    LearningLevelAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_level;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The launching intent must carry extras holding lan_id, and every list request sends it.
        lan_id = getIntent().getExtras().getString("lan_id");
    }

    @Override
    protected void initView() {
        initActionBar("学习水平", "保存");

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        adapter = new LearningLevelAdapter(this);
        listView.setAdapter(adapter);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        requestData();
        // Single selection: every row's flag is cleared first and then only the tapped position is
        // set, so exactly one row is flagged afterwards.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TLog.log("点击==" + position);
                JSONArray jsonArray = adapter.getDataSource();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        json.put("selected", false);
                    }
                    adapter.getDataSource().optJSONObject(position).put("selected", true);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Scans the rows in order and returns the id of the first row flagged as selected. It returns
     * "" when no row is flagged or when the scan throws before finding one.
     */
    public String getSelectedId() {
        String ret = "";
        JSONArray jsonArray = adapter.getDataSource();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json.optBoolean("selected")) {
                    ret = json.optString("id");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void requestData() {
        TLog.log("language_id====", lan_id);
        HttpApi.level.list(aty, lan_id, listHandler);
    }

    public void save() {
        String id = getSelectedId();
        // An empty id means no row is selected, so nothing is sent and the user is prompted
        // instead.
        if ("".equals(id)) {
            showToast("请选择一个等级");
        } else {

            HttpApi.level.saveLevel(aty, AppContext.getUid(), id, saveHandler);
        }
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int i, String s) {
            showToast(s);
            // The error state appears only when nothing is listed yet; rows that are already shown
            // stay visible.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray array) {
            // An empty reply sets error type 3 and leaves the adapter untouched.
            if (array.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {
                adapter.setDataSource(array);
                try {
                    Select query = new Select();
                    // Looks up the current user's cached learn info; its user_level.id names the
                    // level saved earlier.
                    From from = query.from(LearnInfoModel.class).where("userid = ?", AppContext.getUid());
                    TLog.log(from.toSql());
                    LearnInfoModel learn = (LearnInfoModel) from.executeSingle();
                    if (learn != null) {
                        JSONObject json = learn.getJsonData().optJSONObject("user_level");
                        if (json != null) {
                            String id = json.optString("id");
                            // Marks the row inside the adapter's own data so the
                            // notifyDataSetChanged below draws it as selected. The loop stops at
                            // the first id match: a cached id "7" with rows "5","7" flags only the
                            // second row.
                            array = LearningLevelActivity.this.adapter.getDataSource();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject j = array.optJSONObject(i);
                                if (j.optString("id").equals(id)) {
                                    //找到
                                    j.put("selected", true);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A database or JSON failure only skips the pre-selection; the list is still
                    // shown, with nothing selected.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();

                mErrorLayout.setErrorType(4);
            }
        }
    };

    private final ApiJsonResponse saveHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            // The wait dialog spans the save request: onStart shows it and onFinish hides it.
            showWaitDialog("保存中...");
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        @Override
        public void onApiFailure(int i, String s) {
            showToast(s);
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject jsonObject) {
            // Success closes the screen. A failure keeps it open with a toast, so the user can
            // save again.
            AppContext.showToast("保存完成");
            finish();
        }
    };

    /**
     * Row-tap callback handed to the adapter; position indexes the adapter's JSONArray, which the
     * listener's loop relies on.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
