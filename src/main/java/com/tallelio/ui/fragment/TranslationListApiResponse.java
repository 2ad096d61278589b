/*
 * Handles one page of the translation list. Page 0 replaces the adapter's data and stops the swipe
 * spinner, and later pages append and close the load-more footer. The error layout shows type 1
 * after a failure with an empty list, type 3 for an empty first result, and type 4 otherwise.
 */
package com.tallelio.ui.fragment;

import android.widget.Toast;

import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;

import org.json.JSONArray;

class TranslationListApiResponse extends ApiJsonResponse {
    final TranslationFragment fragment;

    TranslationListApiResponse(TranslationFragment f) {
        this.fragment = f;
    }

    public void onApiFailure(int code, String msg) {
        AppContext.showToast(fragment.getActivity(), msg);
        // The page number decides which loading indicator to stop: the swipe spinner for page 0,
        // the list's load-more footer otherwise.
        if (TranslationFragment.getPage(fragment) == 0) {
            fragment.swip.setRefreshing(false);
        } else {
            fragment.listView.onLoadComplete();
        }
        if (TranslationFragment.getAdapter(fragment).getCount() == 0) {
            fragment.mErrorLayout.setErrorType(1);
        }
    }

    public void onApiSuccess(JSONArray response) {
        // This case is checked first, so an empty reply with nothing shown gives type 3 on any
        // page.
        if (TranslationFragment.getAdapter(fragment).getCount() == 0 && response.length() == 0) {
            fragment.mErrorLayout.setErrorType(3);
        } else if (TranslationFragment.getPage(fragment) == 0) {
            // Page 0 replaces the rows, so a refresh discards rows from earlier pages.
            TranslationFragment.getAdapter(fragment).setDataSource(response);
            TranslationFragment.getAdapter(fragment).notifyDataSetChanged();

            fragment.swip.setRefreshing(false);
            fragment.mErrorLayout.setErrorType(4);
        } else {
            // For example, page 2 returning 0 items shows the "no more data" toast, appends
            // nothing and still closes the footer.
            if (response.length() == 0) {
                Toast.makeText(fragment.getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
            }
            TranslationFragment.getAdapter(fragment).addDataSource(response);
            fragment.listView.onLoadComplete();
            fragment.mErrorLayout.setErrorType(4);
        }
    }
}
