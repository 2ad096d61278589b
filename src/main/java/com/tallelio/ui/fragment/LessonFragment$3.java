package com.tallelio.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.tallelio.ui.activity.AppealActivity;
import com.tallelio.ui.activity.EvaluationActivity;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**上课记录item列表事件监听
 *
 */
class LessonFragment$3 implements LessonFragment.OnLessonItemClickListener {
    final LessonFragment fragment;

    LessonFragment$3(LessonFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens a confirmation dialog; deletion happens only when it is confirmed.
     */
    @Override
    public void onDelete(View v, final int position) {
        TLog.log("删除上课记录：" + position);
        DialogUtil.getConfirmDialog(this.fragment.getActivity(),
                "确定要删除上课记录吗？",
                new LessonFragment$3$1(this, position)).show();
    }

    /**
     * Starts the evaluation screen with request code 1, passing the row's ids and position.
     */
    @Override
    public void onEvalua(View v, final int position) {
        TLog.log("上课评价：" + position);
        Intent intent = new Intent(fragment.getActivity(), EvaluationActivity.class);
        try {
            // getJSONObject throws JSONException for an out-of-range position; then no screen
            // opens.
            JSONObject jsonObj = fragment.adapter.getDataSource().getJSONObject(position);
            TLog.log(jsonObj.toString());
            intent.putExtra("chat_id", jsonObj.optString("chat_id"));
            intent.putExtra("teacher_uid", jsonObj.optString("teacher_uid"));
            intent.putExtra("lesson_id", jsonObj.optString("lesson_id"));
            intent.putExtra("position", position);
            intent.putExtra("index", "lesson");
            // Type 1 is always passed with the lesson index.
            intent.putExtra("type", 1);
            fragment.startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the appeal screen with request code 2, so its result can be told apart from an
     * evaluation.
     */
    @Override
    public void onAppeal(View v, final int position) {
        TLog.log("上课申述：" + position);
        Intent intent = new Intent(fragment.getActivity(), AppealActivity.class);
        try {
            // As in onEvalua, an invalid position only logs the exception and opens nothing.
            JSONObject jsonObj = fragment.adapter.getDataSource().getJSONObject(position);
            TLog.log(jsonObj.toString());
            intent.putExtra("lesson_id", jsonObj.optString("lesson_id"));
            intent.putExtra("teacher_uid", jsonObj.optString("teacher_uid"));
            // The position is passed so the returned result can be matched to this row.
            intent.putExtra("position", position);
            intent.putExtra("index","lesson");
            fragment.startActivityForResult(intent, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
