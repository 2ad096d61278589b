package com.tallelio.ui.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;

import com.tallelio.AppContext;
import com.tallelio.api.HttpApi;
import com.tallelio.util.MethodsCompat;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Confirm action for deleting one lesson row at the position captured when the dialog opened.
 */
class LessonFragment$3$1 implements DialogInterface.OnClickListener {
    final LessonFragment$3 listener;
    final int position;

    LessonFragment$3$1(LessonFragment$3 listener, int val) {
        this.listener = listener;
        this.position = val;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(DialogInterface dialog, int which) {
        TLog.log("L删除上课记录：" + this.position + listener.fragment.adapter.getItem(this.position));
        // A null item skips both the server call and the local removal.
        JSONObject jsonObj = (JSONObject) listener.fragment.adapter.getItem(this.position);
        if(jsonObj != null){
            String type = jsonObj.optString("lesson_type");
            String lesson_id = jsonObj.optString("lesson_id");
            // The server delete is sent first, then the row is removed locally without waiting for
            // the reply.
            HttpApi.student.delete(listener.fragment.getActivity(),lesson_id,type, LessonFragment._access$100(listener.fragment));
            // The position must still be valid for the current data source, or the wrong row is
            // removed.
            JSONArray da = MethodsCompat.remove(listener.fragment.adapter.getDataSource(),this.position);
            listener.fragment.adapter.setDataSource(da);
            listener.fragment.adapter.notifyDataSetChanged();
            AppContext.showToast("删除完成");
        }
    }
}
