/*
 * Handles the teacher-list reply. On success it replaces every cached TeacherModel row in one
 * ActiveAndroid transaction, gives the new list to the adapter, and shows the match button and
 * pull-to-refresh. onFinish always stops the spinner. On failure it shows a toast and changes the
 * error layout only when the list is empty.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.TeacherModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MainTeacherListApiResponse extends ApiJsonResponse {
    final MainTeacherFragment fragment;

    MainTeacherListApiResponse(MainTeacherFragment f) {
        this.fragment = f;
    }

    @Override
    public void onFinish() {
        fragment.swRefreshLayout.setRefreshing(false);
    }

    public void onApiFailure(int code, String msg) {
        AppContext.showToast(fragment.getActivity(), msg);
        // Only an empty list switches to error type 1, so teachers already shown stay on screen
        // after a failed refresh.
        if (fragment.adapter.getDataSource().size() == 0) {
            fragment.mErrorLayout.setErrorType(1);
        }
    }

    public void onApiSuccess(JSONArray response) {
        // These two UI changes happen before parsing, so they take effect even if the cache
        // rebuild below fails.
        fragment.swRefreshLayout.setEnabled(true);
        fragment.btnMatch.setVisibility(View.VISIBLE);
        List<TeacherModel> list = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            // Unlike the notification cache, this deletes every TeacherModel row with no user
            // filter.
            new Delete().from(TeacherModel.class).execute();
            // For example, a reply of 5 objects produces 5 saved models and a 5-row list.
            for (int i = 0, size = response.length(); i < size; i++) {
                TeacherModel teacher = new TeacherModel();
                JSONObject obj = response.optJSONObject(i);
                teacher.set(obj);
                teacher.save();
                list.add(teacher);
            }
            // If any step above throws, this line is skipped and endTransaction rolls back. The
            // old cache then stays, and the adapter is not updated.
            ActiveAndroid.setTransactionSuccessful();
            fragment.adapter.setDataSource(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on error alike, setting error type 4 and ending the transaction
            // exactly once.
            fragment.mErrorLayout.setErrorType(4);
            ActiveAndroid.endTransaction();
        }
    }
}
