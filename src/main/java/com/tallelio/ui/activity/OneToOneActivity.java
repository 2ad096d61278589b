/*
 * Hub screen with two tappable rows, one opening the learning-record list and one the
 * learning-material list, plus an unread marker. The marker follows un_read_learning_record_count
 * from the user info request. That request is sent from initView, onPause and onRestart, so the
 * marker is computed again when the user comes back from a screen opened here.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.TLog;

import org.json.JSONObject;

/**
 * 1v1
 */
public class OneToOneActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.layout_one)
    RelativeLayout layout_one;
    @Bind(R.id.layout_two)
    RelativeLayout layout_two;
    @Bind(R.id.txt_record_unread)
    View txt_record_unread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_to_one;
    }

    @Override
    protected void initView() {

        initActionBar("学习资料");
        HttpApi.user.show(aty, AppContext.getUid(), showHandler);
        layout_one.setOnClickListener(this);
        layout_two.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HttpApi.user.show(aty, AppContext.getUid(), showHandler);
        TLog.log("onPause。。。");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TLog.log("onRestart。。。");
        // onRestart runs when the activity returns from the stopped state, for example after
        // LearningRecordActivity finishes, so the marker is recomputed on return.
        HttpApi.user.show(aty, AppContext.getUid(), showHandler);
    }

    private final ApiJsonResponse showHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            int unreadRecordCount = response.optInt("un_read_learning_record_count");
            // Only a positive count shows the marker; zero or a missing field hides it.
            if (unreadRecordCount > 0) {
                txt_record_unread.setVisibility(View.VISIBLE);
            } else {
                txt_record_unread.setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because this activity is the click listener for both layouts.
        switch (v.getId()) {
            case R.id.layout_one:
                // 学习记录
                Intent intent = new Intent(aty, LearningRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_two:
                // 学习资料
                Intent in = new Intent(aty, LearningMaterialActivity.class);
                startActivity(in);
                break;
            default:
                break;

        }
    }
}
