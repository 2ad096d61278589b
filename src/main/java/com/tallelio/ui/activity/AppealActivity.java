/*
 * Collects an appeal reason and sends it with appeal/create, together with ids read from the
 * launching intent. submit checks the reason, picks the appealed id and the category, and passes a
 * response handler that shows a wait dialog for the whole request. Failures are shown as toasts
 * and leave the screen open so the user can try again.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;

import org.json.JSONObject;

import java.io.FileNotFoundException;

/**
 * Appeal against a lesson (extras lesson_id, teacher_uid, position) or a translation (extras
 * appealedId, teacher_uid, classify "2"): the reason goes out with appeal/create; on success the
 * screen returns RESULT_OK with the caller's "position".
 */
public class AppealActivity extends BaseActivity {

    private EditText contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appeal;
    }

    @Override
    protected void initView() {
        initActionBar("申诉");
        contentView = (EditText) findViewById(R.id.appeal_content);
        findViewById(R.id.btn_appeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = contentView.getText().toString().trim();
        // The text is trimmed first, so a reason of only spaces is refused just like an empty one.
        if (TextUtils.isEmpty(content)) {
            showToast("请填写申诉理由");
            return;
        }
        Intent intent = getIntent();
        String lessonId = intent.getStringExtra("lesson_id");
        // A lesson id wins when present; appealedId is read only when lesson_id is missing or
        // empty.
        String appealedId = TextUtils.isEmpty(lessonId) ? intent.getStringExtra("appealedId") : lessonId;
        String classify = intent.getStringExtra("classify");
        // Lesson appeals pass no classify and so go out as "1"; a translation appeal passes "2"
        // and keeps it.
        if (TextUtils.isEmpty(classify)) {
            classify = "1";
        }
        try {
            // The empty array sends no attachment files; the FileNotFoundException that create
            // declares is caught below.
            HttpApi.appeal.create(aty, appealedId, classify, AppContext.getUid(), intent.getStringExtra("teacher_uid"),
                    content, new String[0], new ApiJsonResponse() {
                        @Override
                        public void onStart() {
                            showWaitDialog("提交中...");
                        }

                        @Override
                        public void onFinish() {
                            hideWaitDialog();
                        }

                        @Override
                        public void onApiSuccess(JSONObject response) {
                            showToast("申诉已提交");
                            Intent data = new Intent();
                            // Echoes the caller's position, or -1 when none was passed, so the
                            // caller can find the appealed row.
                            data.putExtra("position", getIntent().getIntExtra("position", -1));
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onApiFailure(int code, String msg) {
                            showToast(msg);
                        }
                    });
        } catch (FileNotFoundException e) {
            showToast("提交失败");
        }
    }
}
