/*
 * Shows the courses for one language as checkable tags and lets the user keep up to three before
 * saving. initView requests the list, and the handler builds one tag per course, pre-checking any
 * course id already stored in the user's local LearnInfoModel row. Every check or uncheck updates
 * selectedList. save joins the selected tags into a comma-separated id list and posts it; on
 * success it returns the chosen names to the caller as a result and closes.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Bind;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.LearnInfoModel;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.TLog;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学习的科目，最多选3个
 */
public class SelectCourseActivity extends BaseActivity {
    @Bind(R.id.fy_tags_three)
    FlowLayout tagLayout;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    /**
     * Language id from the launching extras, sent as the filter for the course list request.
     */
    String lan_id;
    Map<String, String> lanMap;
    String uid;
    /**
     * Holds the checked boxes in the order they were checked, with pre-checked ones first in
     * response order; the three-item cap is enforced against its size.
     */
    List<CheckBox> selectedList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_course;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        lan_id = bundle.getString("lan_id");
        uid = bundle.getString("uid");
    }

    @Override
    protected void initView() {
        initActionBar("学习方向", "保存");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        //加载失败-->点击重新加载
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the error view to type 2 before retrying the same request.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        requestData();
    }

    private void requestData() {
        TLog.log("language_id ====", lan_id);
        HttpApi.course.courseList(aty, lan_id, tagHandler);
    }

    /**
     * The same handler serves both the first load and every retry from the error view.
     */
    private final ApiJsonResponse tagHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            mErrorLayout.setErrorType(1);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            mErrorLayout.setErrorType(4);

            // Stored choices are looked up by AppContext.getUid(), not by the uid extra. A missing
            // row leaves nothing pre-checked.
            From form = new Select().from(LearnInfoModel.class).where("userid = ?", AppContext.getUid());
            TLog.log(form.toSql());
            LearnInfoModel model = (LearnInfoModel) form.executeSingle();
            List<String> defSelected = new ArrayList<>();
            if (model != null) {
                // Each user_course entry contributes its id string; a missing array leaves
                // defSelected empty.
                JSONArray array = model.getJsonData().optJSONArray("user_course");
                for (int i = 0; array != null && i < array.length(); i++) {
                    defSelected.add(array.optJSONObject(i).optString("id"));
                }
            }
            // One params object is shared by every tag, giving each a 10-pixel margin on all four
            // sides.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);

            super.onApiSuccess(response);
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.optJSONObject(i);
                CheckBox btn = (CheckBox) LayoutInflater.from(aty).inflate(R.layout.view_tag, null);
                btn.setLayoutParams(params);
                String cid = obj.optString("course_id");
                btn.setTag(cid);
                // Matching is plain string equality between this course_id and the stored id
                // values.
                if (defSelected.contains(cid)) {
                    btn.setChecked(true);
                    selectedList.add(btn);
                }
                btn.setText(obj.optString("course_name"));
                btn.setLayoutParams(params);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox box = (CheckBox) v;
                        // A CheckBox flips its own state before the click listener runs, so
                        // isChecked is already the new state. For example, with three selected, a
                        // fourth click sees checked, finds size 3, and flips the box back.
                        if (box.isChecked()) {
                            if (selectedList.size() >= 3) {
                                showToast("最多选择3个");
                                box.setChecked(false);
                            } else {
                                selectedList.add(box);
                            }
                        } else {
                            // Unchecking removes the same box instance, freeing a slot under the
                            // cap.
                            selectedList.remove(box);
                        }
                    }
                });
                tagLayout.addView(btn);
            }
        }
    };

    /**
     * The size checks run before any request, so an empty selection never reaches the server.
     */
    public void save() {
        TLog.log("保存学习科目");
        if (selectedList.size() == 0) {
            showToast("请选择一个学习科目");
        } else if (selectedList.size() > 3) {
            showToast("最多选择3个学习科目");
        } else {
            final StringBuffer selectName = new StringBuffer();
            StringBuffer sb = new StringBuffer();
            Iterator itr = selectedList.iterator();
            while (itr.hasNext()) {
                CheckBox box = (CheckBox) itr.next();
                sb.append(box.getTag());
                sb.append(",");
                // Names are joined with a trailing space, for example "Math Art ", and that exact
                // string is what the caller receives.
                selectName.append(box.getText() + " ");
            }
            // Drops the trailing comma. For example, tags 12 and 7 build "12,7," and are sent as
            // "12,7".
            String courseId = sb.delete(sb.length() - 1, sb.length()).toString();
            TLog.log("学习科目id:" + courseId);
            HttpApi.level.saveCourse(aty, uid, courseId, new ApiJsonResponse() {
                @Override
                public void onStart() {
                    showWaitDialog("保存中...");
                }

                @Override
                public void onFinish() {
                    hideWaitDialog();
                }

                @Override
                public void onApiFailure(int code, String msg) {
                    showToast(msg);
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    TLog.log("保存成功");
                    AppContext.showToast("保存成功");
                    Intent intent = new Intent();
                    // selectName is final so that this callback can still read it after save has
                    // returned.
                    intent.putExtra("return", selectName.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });


        }
    }
}
