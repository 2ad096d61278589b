/*
 * Handles the user-info API reply for the fragment. A failure shows the server message as a toast.
 * A success caches the user record locally, then updates the unread badges and the balance and
 * study-time labels.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.UserModel;

import org.json.JSONObject;

/**获取用户信息
 *
 *
 */
 class MainMyFragment$1 extends ApiJsonResponse {
    final MainMyFragment fragment;

     MainMyFragment$1(MainMyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onApiFailure(int errorNo, String strMsg) {
        AppContext.showToast(fragment.getActivity(), strMsg);
    }

    @Override
    public void onApiSuccess(JSONObject response) {
        // Looks up the cached row for the current uid. When no row exists, a fresh UserModel is
        // filled and saved instead.
        UserModel model = new Select().from(UserModel.class).where("userid = " + AppContext.getUid()).executeSingle();
        if(model == null) {
            model = new UserModel();
        }
        model.set(response);
        model.save();
        // optInt yields 0 for a missing or non-numeric key, so an absent count hides its badge
        // below.
        int eval = response.optInt("un_read_eval_count");
        int record = response.optInt("un_read_learning_record_count");
        fragment.evalTextView.setText("未读"+eval);
        fragment.lessRecordTextView.setText("未读");
        // A badge shows only for a positive count. A zero or negative count hides it with GONE, so
        // it takes no layout space.
        if (eval > 0 ) {
            fragment.evalTextView.setVisibility(View.VISIBLE);
        } else {
            fragment.evalTextView.setVisibility(View.GONE);
        }
        if(record > 0){
            fragment.lessRecordTextView.setVisibility(View.VISIBLE);
        } else {
            fragment.lessRecordTextView.setVisibility(View.GONE);
        }
        fragment.balanceView.setText("余额"+response.optString("balance"));
        fragment.classTimeView.setText("学习时长"+response.optInt("class_time")+"分钟");
    }
}
