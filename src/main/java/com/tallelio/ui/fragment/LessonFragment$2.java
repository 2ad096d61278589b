package com.tallelio.ui.fragment;

import android.widget.Toast;

import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;

import org.json.JSONArray;

/**
 * Response handler for the lesson list that tells a first page from an appended page by pageIndex.
 */
class LessonFragment$2 extends ApiJsonResponse {
    final LessonFragment fragment;

    LessonFragment$2(LessonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onApiFailure(int errorNo, String strMsg) {
        AppContext.showToast(fragment.getActivity(), strMsg);
        // The error view is shown only when nothing is listed, so loaded rows stay visible.
        if(fragment.adapter.getCount() == 0) {
            fragment.mErrorLayout.setErrorType(1);
        }
    }

    @Override
    public void onApiSuccess(JSONArray response) {
        // An empty response with nothing shown yet gives the empty state (type 3), whatever the
        // page.
        if(fragment.adapter.getCount() == 0 && response.length() == 0) {
            fragment.mErrorLayout.setErrorType(3);
        } else if(fragment.pageIndex == 0) {
            fragment.adapter.setDataSource(response);
            fragment.adapter.notifyDataSetChanged();
            fragment.swip.setRefreshing(false);
            fragment.mErrorLayout.setErrorType(4);
        } else{
            // An empty later page still calls onLoadComplete so the footer stops loading.
            if(response.length() == 0){
                Toast.makeText(fragment.getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
            }
            fragment.adapter.addDataSource(response);
            fragment.listView.onLoadComplete();
            fragment.mErrorLayout.setErrorType(4);
        }
    }
}
