/*
 * Lists the student's lessons page by page into a LessonListAdapter and handles the actions on
 * each row. pageIndex is the shared state: onRefresh sets it to 0, loadMore raises it before
 * requesting, and ListHandler reads it to decide whether to replace or append rows, stepping it
 * back when a later page fails. The row actions are static nested classes that hold the fragment.
 * Evaluation and appeal open screens for a result, which onActivityResult writes back into the
 * row's JSON; delete asks for confirmation, then sends the request and removes the row locally at
 * once.
 */
package com.tallelio.ui.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.activity.AppealActivity;
import com.tallelio.ui.activity.EvaluationActivity;
import com.tallelio.ui.adapter.LessonListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.MethodsCompat;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The orders screen's lesson tab: the student's lessons, paged (30 a page), with delete, evaluate
 * and appeal on each row. Joined from the pieces of its earlier name, LessonFragment.
 */
public class OrderLessonFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    /**
     * Row actions for the lesson list, each given the row's adapter position. A lesson row shows
     * no buy button, so the adapter's onBuy does nothing here.
     */
    public interface OnLessonItemClickListener extends LessonListAdapter.OnLessonItemClickListener {
        /**
         * A default method, so implementers only need to write delete, evaluate and appeal.
         */
        default void onBuy(View v, int position) {
        }
    }

    EmptyLayout mErrorLayout;
    LessonListAdapter adapter;
    /**
     * Page last requested, where 0 is the first page.
     */
    int pageIndex = 0;
    SwipeRefreshLayout swip;
    LoadMoreListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_lesson;
    }

    @Override
    protected void initView(View rootView) {
        swip = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_ly);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        mErrorLayout = (EmptyLayout) rootView.findViewById(R.id.error_layout);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        listView.setLoadMoreListen(this);
        adapter = new LessonListAdapter(getActivity());
        adapter.setOnLessonItemClickListener(new ItemClickListener(this));
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new RetryClickListener(this));
        // The first page loads as soon as the view is built.
        requestData();
    }

    void requestData() {
        // The page size is fixed at 30, and every request gets a fresh ListHandler that reads
        // pageIndex when the answer arrives.
        HttpApi.student.list(getActivity(), AppContext.getUid(), 0, pageIndex, 30, new ListHandler(this));
    }

    @Override
    public void loadMore() {
        // Raised before the request; a failure lowers it again so that a retry asks for the same
        // page. Example: if page 2 fails it goes back to 1, and the next loadMore asks for page 2
        // again.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the answer replace all rows rather than append to them.
        pageIndex = 0;
        requestData();
    }

    /**
     * An evaluation (request 1) or an appeal (request 2) that went through marks its row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The value is -1 when no intent data or no position extra came back, and then nothing
        // changes.
        int position = data == null ? -1 : data.getIntExtra("position", -1);
        if (position != -1) {
            try {
                JSONObject json = adapter.getDataSource().getJSONObject(position);
                // Changes the JSON held by the adapter in place, so the redraw shows the new state
                // without reloading the list.
                json.put(requestCode == 1 ? "is_student_eval" : "appeal_state", 1);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler that shows the loading state and then triggers the fragment's load again.
     */
    static class RetryClickListener implements View.OnClickListener {
        final OrderLessonFragment fragment;

        RetryClickListener(OrderLessonFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Error type 2 is set before the request, so the layout switches at once.
            fragment.mErrorLayout.setErrorType(2);
            fragment.requestData();
        }
    }

    /**
     * Response handler for the lesson list that tells a first page from an appended page by pageIndex.
     */
    static class ListHandler extends ApiJsonResponse {
        final OrderLessonFragment fragment;

        ListHandler(OrderLessonFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFinish() {
            // Runs after success and after failure, so the pull-to-refresh spinner stops either
            // way.
            fragment.swip.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            AppContext.showToast(fragment.getActivity(), strMsg);
            // Only later pages step back; a failed first page leaves pageIndex at 0.
            if(fragment.pageIndex > 0) {
                fragment.pageIndex--;
                fragment.listView.onLoadComplete();
            }
            // The error view is shown only when nothing is listed, so loaded rows stay visible.
            if(fragment.adapter.getCount() == 0) {
                fragment.mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // An empty response with nothing shown yet gives the empty state (type 3), whatever the
            // page.
            if(fragment.adapter.getCount() == 0 && response.length() == 0) {
                fragment.mErrorLayout.setErrorType(3);
            } else if(fragment.pageIndex == 0) {
                // The first page replaces the whole data source, dropping any rows loaded before
                // the refresh.
                fragment.adapter.setDataSource(response);
                fragment.adapter.notifyDataSetChanged();
                fragment.swip.setRefreshing(false);
                fragment.mErrorLayout.setErrorType(4);
            } else{
                // An empty later page still calls onLoadComplete so the footer stops loading.
                if(response.length() == 0){
                    Toast.makeText(fragment.getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                // Appending an empty page leaves the rows unchanged.
                fragment.adapter.addDataSource(response);
                fragment.listView.onLoadComplete();
                fragment.mErrorLayout.setErrorType(4);
            }
        }
    }

    /**上课记录item列表事件监听
     *
     */
    static class ItemClickListener implements OnLessonItemClickListener {
        final OrderLessonFragment fragment;

        ItemClickListener(OrderLessonFragment fragment) {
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
                    new DeleteConfirm(this, position)).show();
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
                // optString gives an empty string for any key missing from the row.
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

    /**
     * Confirm action for deleting one lesson row at the position captured when the dialog opened.
     */
    static class DeleteConfirm implements DialogInterface.OnClickListener {
        final ItemClickListener listener;
        final int position;

        /**
         * val is the row's adapter position at the moment the dialog opened.
         */
        DeleteConfirm(ItemClickListener listener, int val) {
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
                // lesson_type is sent to the server as the delete type.
                String type = jsonObj.optString("lesson_type");
                String lesson_id = jsonObj.optString("lesson_id");
                // The server delete is sent first, then the row is removed locally without waiting for
                // the reply.
                HttpApi.student.delete(listener.fragment.getActivity(),lesson_id,type, new DeleteHandler(listener.fragment));
                // The position must still be valid for the current data source, or the wrong row is
                // removed.
                JSONArray da = MethodsCompat.remove(listener.fragment.adapter.getDataSource(),this.position);
                listener.fragment.adapter.setDataSource(da);
                listener.fragment.adapter.notifyDataSetChanged();
                AppContext.showToast("删除完成");
            }
        }
    }

    /**
     * Handler for the delete request; success needs no action because the row was already removed.
     */
    static class DeleteHandler extends ApiJsonResponse {
        final OrderLessonFragment fragment;

        DeleteHandler(OrderLessonFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onApiSuccess(JSONArray response) {

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        /**
         * On failure the row stays removed locally and only the message is shown.
         */
        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            AppContext.showToast(fragment.getActivity(), strMsg);
        }
    }
}
