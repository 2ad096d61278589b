/*
 * Shows a course's study materials in a pull-to-refresh list. Tapping a row opens either a web
 * page or a PDF viewer. initView wires the views, creates the adapter and makes the first request.
 * The initial load, the swipe gesture and a tap on the error layout all go through requestData,
 * which sends its result to the shared listHandler. listHandler then fills the adapter or switches
 * the error layout's state, and always stops the refresh spinner.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.MaterialHtmlActivity;
import com.tallelio.ui.activity.MaterialPdfActivity;
import com.tallelio.ui.adapter.CourseMaterialAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMaterialFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.listView) ListView listView;
    @Bind(R.id.SwipeRefreshLayout) SwipeRefreshLayout swip;
    @Bind(R.id.error_layout) EmptyLayout mErrorLayout;

    @Override protected int getLayoutId() {
        return R.layout.fragment_learning_material;
    }

	@Override
	protected void initView(View rootView) {
		TLog.log("LiveMaterialFragment==============");

        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);

        // The adapter must exist before requestData runs, because listHandler reads
        // adapter.getCount() on both success and failure.
        adapter = new CourseMaterialAdapter(aty);
        listView.setAdapter(adapter);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the error layout into state 2 before retrying, so it changes away from the
                // failure or empty state while the new request is in flight.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtil.umengEvent(aty, "umeng_study_lib_detail");

                // Each row is a JSON object whose "content" field is itself a JSON string, so it
                // is parsed again here; a malformed string is caught below and the tap does
                // nothing.
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                int type = json.optInt("type");
                try {
                    JSONObject content = new JSONObject(json.optString("content"));
                    String title = json.optString("title");
                    if (type == 1) {//1-网页
                        String url = json.optString("host");
                        url += content.optString("html_url");
                        Intent intent = new Intent(aty, MaterialHtmlActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    } else {//PDF
                        String url = content.optString("pdf_url");
                        Intent intent = new Intent(aty, MaterialPdfActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("size", content.optLong("file_size"));
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        requestData();
	}

    private void requestData() {
        // Reads the course number stored by newInstance(String); the no-argument factory sets no
        // arguments.
        String courseNo = getArguments().getString("courseNo");
        HttpApi.learningMaterial.courseMaterialList(aty, courseNo, listHandler);
    }

    CourseMaterialAdapter adapter;

    /**
     * Shared by the initial load, pull-to-refresh and retry; onFinish clears the spinner whatever
     * the outcome.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            swip.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int ret_code, String message) {
            showToast(message);

            // The error state is shown only when the list is empty, so a failed refresh keeps the
            // rows already displayed and just shows the toast.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray data) {
            // State 3 is used only when both the list and the response are empty. If the adapter
            // already holds rows, say 5, and the response has 0, the else branch runs and replaces
            // them with the empty array.
            if (adapter.getCount() == 0 && data.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {
                adapter.setDataSource(data);
                adapter.notifyDataSetChanged();
                mErrorLayout.setErrorType(4);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Turns the spinner on explicitly so it also shows when a refresh is triggered in code,
        // and onFinish turns it off.
        swip.setRefreshing(true);
        requestData();
    }

    public static LiveMaterialFragment newInstance() {
		LiveMaterialFragment f = new LiveMaterialFragment();
		return f;
	}

	/**
	 * Stores the course number in the arguments bundle, which requestData reads on each load.
	 */
	public static LiveMaterialFragment newInstance(String courseNo) {
		LiveMaterialFragment f = new LiveMaterialFragment();

		Bundle args = new Bundle();
		args.putString("courseNo", courseNo);
		f.setArguments(args);
		return f;
	}
}
