/*
 * Sends user feedback: the send button checks that the content and contact fields are not blank,
 * then posts both with the current user id. A wait dialog covers the request, and the screen
 * closes once the server accepts it.
 */
package com.tallelio.ui.activity;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;

import org.json.JSONArray;

public class FeedbackActivity extends BaseActivity {
    @Bind(R.id.ed_content)
    EditText edContent;
    @Bind(R.id.ed_contact)
    EditText edContact;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    protected void initView() {
        initActionBar("意见反馈", "发送");
    }

    @Override
    public void rightButton(View v) {
        super.rightButton(v);
        String content = edContent.getText().toString();
        String contact = edContact.getText().toString();

        // Trimming makes whitespace-only input count as empty; content is checked first, so with
        // both fields empty only the content message shows and focus moves there.
        if (content.trim().equals("")){
            showToast("没有填写意见内容");
            edContent.requestFocus();
            return;
        }
        if (contact.trim().equals("")){
            showToast("没有填写联系方式");
            edContact.requestFocus();
            return;
        }

        // The untrimmed text is sent, so surrounding spaces reach the server.
        HttpApi.feedback.create(aty, AppContext.getUid(), content, contact, feedbackHandler);

    }
    private final ApiJsonResponse feedbackHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            showWaitDialog("意见发送中，请稍后见...");
        }
        @Override
        public void onFinish() {
            hideWaitDialog();
        }
        @Override
        public void onApiFailure(int statusCode, String errorMessage) {
            // On failure the screen stays open with the typed text kept for another try.
            showToast(errorMessage);
        }
        @Override
        public void onApiSuccess(JSONArray array) {
            AppContext.showToast("感谢您的反馈");
            finish();
        }
    };

}
