/*
 * Lets the user rate a teacher for a lesson or a translation: initView reads the ids from the
 * launching intent's extras, loads the selectable tags and fills the flow layout with one check
 * box per tag. The rating bar shows a text for the chosen star count, and the send button runs
 * submit, which joins the checked tag ids and posts either a translation or a lesson evaluation.
 * Both posts share createHandler, which returns RESULT_OK with the launching intent and closes the
 * screen.
 */
package com.tallelio.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;

import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {

    @Bind(R.id.fy_tags)
    FlowLayout viewTags;
    @Bind(R.id.start_raing)
    RatingBar startBar;
    @Bind(R.id.ed_content)
    EditText contentView;
    @Bind(R.id.txt_evalua)
    TextView evaluaView;
    /**
     * Filled once from the extras in initView and read only by submit; any extra that is absent
     * stays null.
     */
    String lessonId, type,translationId;
    String classType,purchaseNo,courseName,teacherUid, chatId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation;
    }

    @Override
    protected void initView() {
        initActionBar("评价", "发送");
        Bundle bundle = getIntent().getExtras();
        teacherUid = bundle.getString("teacher_uid");
        //type发送类型：trans - 翻译评价 ；lesson - 课程评价
        // The lesson lists put an int type with index "lesson"; the text comes from index then.
        type = bundle.getString("type", bundle.getString("index"));
        chatId = bundle.getString("chat_id");
        lessonId = bundle.getString("lesson_id");
        courseName = bundle.getString("course_name");
        purchaseNo = bundle.getString("purchase_no");
        translationId = bundle.getString("translation_id");

        classType= bundle.getString("class_type");

        // Ratings are truncated to whole stars before the text is picked, so 3.5 shows the same
        // text as 3.
        startBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                TLog.log("rating" + rating);
                int value = (int)rating;
                evaluaView.setText(AppUtil.getEvaluaText(value));
            }
        });

        TDevice.showSoftKeyboard(contentView);
        // Tag kinds follow the evaluation kinds: 0 a lesson's, 2 a translation's.
        HttpApi.evaluation.tags(aty, "trans".equals(type) ? 2 : 0, tagsHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public void rightButton(View view) {
        super.rightButton(view);
        submit();
    }

    public void submit(){
        // The cast truncates, so a half-star rating of 0.5 becomes 0 and is rejected like no
        // rating at all, while 4.5 is sent as 4.
        int rating = (int)startBar.getRating();
        if(rating==0){
            showToast("给老师打个评分吧！");
        } else {
            String content = contentView.getText().toString();
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<viewTags.getChildCount();i++) {
                // Every child is cast to CheckBox, relying on the layout holding only the check
                // boxes that tagsHandler adds.
                CheckBox btn = (CheckBox) viewTags.getChildAt(i);
                if(btn.isChecked()){
                    // The tag is the server's tag id stored by tagsHandler, so the joined string
                    // lists ids, not the shown labels.
                    String value = (String) btn.getTag();
                    sb.append(value);
                    sb.append(",");
                }
            }
            // Removes the trailing comma: checked ids 3 and 7 build "3,7," and send "3,7"; with
            // nothing checked an empty string is sent.
            if(sb.length()>0){
                sb.delete(sb.length() - 1, sb.length());
            }
            // Any type other than "trans" or "lesson", including null when neither extra was a
            // string, sends nothing and leaves the screen open.
            if("trans".equals(type)) {
                HttpApi.evaluation.createTranslationEval(aty, translationId, AppContext.getUid(), teacherUid,
                        rating, content, sb.toString(), createHandler);
            } else if("lesson".equals(type)){
                //课程评论
                RequestParams params = new RequestParams();
                params.put("type","0");
                params.put("chat_id",chatId);
                params.put("sender_uid",AppContext.getUid());
                params.put("receiver_uid",teacherUid);
                params.put("evaluate_type",rating);
                params.put("content",content);

                // Course name, class type and purchase number are only sent when non-empty, while
                // lesson_id and tags_id are always put.
                if(!TextUtils.isEmpty(courseName))
                params.put("course_name",courseName);
                if(!TextUtils.isEmpty(classType))
                params.put("class_type",classType);
                if(!TextUtils.isEmpty(purchaseNo))
                params.put("purchase_no",purchaseNo);
                params.put("lesson_id",lessonId);
                params.put("tags_id",sb.toString());

                HttpApi.evaluation.create(aty,params,createHandler);
            }
        }
    }
    /**
     * Shared by both kinds of evaluation; the wait dialog spans the request from onStart to
     * onFinish, and a failure only shows the server's message, so the user can edit and send
     * again.
     */
    private final ApiJsonResponse createHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            showWaitDialog("正在发送...");
        }
        @Override
        public void onFinish() {
            hideWaitDialog();
        }
        @Override
        public void onApiFailure(int statusCode, String errorMessage) {
            AppContext.showToast(errorMessage);
        }
        @Override
        public void onApiSuccess(JSONArray array) {
            AppContext.showToast("评论完成");
            // The lists that asked for a result mark the row at the "position" extra evaluated.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    };

    /** 加载tags**/
    private final ApiJsonResponse tagsHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onApiFailure(int statusCode, String errorMessage) {
            showToast(errorMessage);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onApiSuccess(JSONArray array) {
            try {
                // One LayoutParams object is set on every tag, giving each 7 dp of space to its
                // right and below it.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, (int) TDevice.dpToPixel(7), (int) TDevice.dpToPixel(7));
                for(int i = 0; i<array.length(); i++){
                    JSONObject data = array.getJSONObject(i);
                    // Inflated without a parent, so the layout's own root params are not applied
                    // and the params above are set explicitly.
                    CheckBox btnTag = (CheckBox) LayoutInflater.from(aty).inflate(R.layout.view_tag, null);
                    btnTag.setLayoutParams(params);
                    btnTag.setText(data.optString("content"));
                    btnTag.setTag(data.optString("id"));
                    viewTags.addView(btnTag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
