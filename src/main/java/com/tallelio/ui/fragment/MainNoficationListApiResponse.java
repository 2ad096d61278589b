/*
 * Handles the notification-list reply. On success it rebuilds the current user's cached
 * NoficationModel rows inside one ActiveAndroid transaction and gives the new list to the adapter.
 * onFinish stops the pull-to-refresh spinner in all cases. On failure it shows a toast and
 * switches the error layout only when nothing is listed.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.NoficationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MainNoficationListApiResponse extends ApiJsonResponse {
    final MainNoficationFragment fragment;

    MainNoficationListApiResponse(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onStart() {
    }

    @Override
    public void onFinish() {
        // This runs whatever the outcome, so the spinner started by MainNoficationRefreshListener
        // is always stopped here.
        fragment.swRefreshLayout.setRefreshing(false);
    }

    public void onApiFailure(int code, String msg) {
        AppContext.showToast(msg);
        // Only an empty list switches the error layout to type 1, so rows already shown stay
        // visible after a failed refresh.
        if (fragment.adapter.getDataSource().size() == 0) {
            fragment.mErrorLayout.setErrorType(1);
        }
    }

    @Override
    public void onApiSuccess(JSONObject response) {
        // When swRefreshLayout is null, none of the success path runs: no caching, no adapter
        // update and no error-layout change.
        if (fragment.swRefreshLayout != null) {
            fragment.swRefreshLayout.setEnabled(true);
            JSONArray array = response.optJSONArray("list");
            List<NoficationModel> list = new ArrayList<>();
            // The delete and all inserts commit together. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction discards the changes, so the
            // old cache remains and the adapter keeps its old list.
            ActiveAndroid.beginTransaction();
            try {
                // replace the current user's cached notifications with the fresh list
                new Delete().from(NoficationModel.class).where("userid = ?", AppContext.getUid()).execute();
                // For example, a "list" of 3 objects creates, saves and collects 3 models, and the
                // adapter receives exactly those 3.
                for (int i = 0, size = array.length(); i < size; i++) {
                    NoficationModel notification = new NoficationModel();
                    JSONObject obj = array.optJSONObject(i);
                    notification.set(obj);
                    notification.save();
                    list.add(notification);
                }
                ActiveAndroid.setTransactionSuccessful();
                // The adapter is updated only after the transaction is marked successful, so it
                // never shows rows that were rolled back.
                fragment.adapter.setDataSource(list);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on success and on error alike. It sets error type 4,
                // closes the transaction opened above exactly once and makes the list visible.
                fragment.mErrorLayout.setErrorType(4);
                ActiveAndroid.endTransaction();
                fragment.swRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
