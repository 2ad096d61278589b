/*
 * Lesson record list. initView attaches a LessonListAdapter and requests records for the current
 * user, and listHandler fills the adapter and switches mErrorLayout between its states. Row
 * actions come through the adapter's listener: delete asks for confirmation and removes the row,
 * while evaluate and appeal open EvaluationActivity or AppealActivity for a result.
 * onActivityResult uses the returned position to mark that row as evaluated or appealed in place.
 * The adapter's JSONArray is the shared state that every handler indexes by position and changes.
 */
package com.tallelio.ui.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.LessonListAdapter;
import com.tallelio.ui.fragment.OrderLessonFragment;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.MethodsCompat;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上课记录
 * 可进入评价|申述页面
 */
public class LessonListActivity extends BaseActivity {
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    /**
     * Holds the JSONArray that rows, dialogs and returned results all address by list position.
     */
    LessonListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_list;
    }

    @Override
    protected void initView() {
        adapter = new LessonListAdapter(this);
        adapter.setOnLessonItemClickListener(getOnLessonItemClickListener());

        listView.setAdapter(adapter);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the error layout switches it to type 2 and retries the same request as
                // the first load.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        requestData();
    }

    private void requestData() {
        HttpApi.student.list(aty, AppContext.getUid(), 0, 0, 100, listHandler);
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errorCode, String errorMessage) {
            showToast(errorMessage);

            // The error type is shown only when nothing is listed, so rows from an earlier load
            // stay visible after a failed retry.
            if (adapter.getCount() == 0)
                mErrorLayout.setErrorType(1);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // The empty state is set only when both the list and the response are empty; otherwise
            // the response replaces the data, so an empty response clears rows already shown.
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            } else {
                adapter.setDataSource(response);
                adapter.notifyDataSetChanged();
                mErrorLayout.setErrorType(4);
            }

        }
    };

    private OrderLessonFragment.OnLessonItemClickListener getOnLessonItemClickListener() {
        return new OrderLessonFragment.OnLessonItemClickListener() {
            @Override
            public void onDelete(View view, final int position) {
                TLog.log("删除上课记录：" + position);
                DialogUtil.getConfirmDialog(aty, "确定要删除上课记录吗？", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(19)
                    public void onClick(DialogInterface dialog, int which) {
                        // Row data is read when the dialog is confirmed, using the position
                        // captured when the dialog was opened.
                        JSONObject json = (JSONObject) adapter.getItem(position);

                        if (null != json) {
                            String type = json.optString("lesson_type");
                            String lessonId = json.optString("lesson_id");
                            // The row is removed locally right after the request is sent, without
                            // waiting for deleteHandler; a failed delete only shows a toast, and
                            // the row stays gone until the next load.
                            HttpApi.student.delete(aty, lessonId, type, deleteHandler);

                            // The array returned by MethodsCompat.remove becomes the adapter's
                            // data, so every later row's position shifts down by one.
                            JSONArray array = MethodsCompat.remove(adapter.getDataSource(), position);

                            adapter.setDataSource(array);
                            adapter.notifyDataSetChanged();

                            AppContext.showToast("删除完成");
                        }


                    }
                }).show();
            }
            /**
             * 进入评价页面，带上 chatId,teacherUid,lessonId,position
             * 以便更新列表评价状态
             *
             * @param view
             * @param position
             */
            @Override
            public void onEvalua(View view, int position) {
                TLog.log("上课评价：" + position);

                Intent intent = new Intent(aty, EvaluationActivity.class);
                try {
                    JSONObject json = adapter.getDataSource().getJSONObject(position);
                    TLog.log(json.toString());
                    intent.putExtra("chat_id", json.optString("chat_id"));
                    intent.putExtra("teacher_uid", json.optString("teacher_uid"));
                    intent.putExtra("lesson_id", json.optString("lesson_id"));

                    // onActivityResult reads position back from the result data to find the row;
                    // request code 1 marks the result as an evaluation.
                    intent.putExtra("position", position);
                    intent.putExtra("index", "lesson");
                    intent.putExtra("type",1);
                    startActivityForResult(intent, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAppeal(View view, int position) {
                TLog.log("上课申述：" + position);

                Intent intent = new Intent(aty, AppealActivity.class);
                try {
                    JSONObject json = adapter.getDataSource().getJSONObject(position);
                    TLog.log(json.toString());
                    intent.putExtra("lesson_id", json.optString("lesson_id"));
                    intent.putExtra("teacher_uid", json.optString("teacher_uid"));
                    intent.putExtra("position", position);
                    // Request code 2 sends the result to the appeal branch of onActivityResult.
                    startActivityForResult(intent, 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Only failures are reported; success needs no work because the row was already removed.
     */
    private final ApiJsonResponse deleteHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onApiSuccess(JSONArray response) {
        }

        @Override
        public void onApiFailure(int errorCode, String errorMessage) {
            showToast(errorMessage);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // -1 is the default when no position came back, and such results are ignored.
            int position = data.getIntExtra("position", -1);
            TLog.log("position:" + position);

            if (position != -1) {
                try {
                    JSONObject json = (JSONObject) adapter.getDataSource().get(position);
                    // Any returned data with a position updates the row, whatever the resultCode.
                    // Request 1 sets is_student_eval to 1, and every other code sets appeal_state
                    // to 1. The edit goes straight into the JSONObject held in the data source, so
                    // notifyDataSetChanged redraws it.
                    if (requestCode == 1) {
                        json.put("is_student_eval", 1);
                    } else {
                        json.put("appeal_state", 1);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
