/*
 * Lists the logged-in user's conversations, first showing locally stored NoficationModel rows and
 * then replacing them with the server list. onResume reads cached rows for the current uid and
 * calls requestData, whose listHandler deletes and rewrites those rows inside an ActiveAndroid
 * transaction before handing them to the adapter. Tapping a row opens one of three screens
 * depending on its uid. A long press asks for confirmation, then asks the server to delete the
 * relationship, removing the row locally only on success. Incoming RtmpEvent messages trigger a
 * refresh unless they are the user's own already stored messages.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.MessageModel;
import com.tallelio.db.NoficationModel;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.adapter.NoficationListAdapter;
import com.tallelio.ui.circle.CircleNoticeActivity;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;// 下拉刷新

    @Bind(R.id.listView)
    ListView listView;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    /**
     * Its data source list is read by the click handlers, onDelete and the delete handler, and is
     * replaced by onResume and listHandler.
     */
    NoficationListAdapter adapter;// 通知消息列表适配器

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_message;
    }

    @Override
    protected void initView() {

        initActionBar("对话");

        // A logged-out user is sent to login and this screen closes, so no listeners or event
        // registration are set up.
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {

            EventBus.getDefault().register(this);
            swRefreshLayout.setColorSchemeResources(R.color.lightblue);
            // Pull-to-refresh stays off until a list has been shown, either from cached rows in
            // onResume or from a server reply.
            swRefreshLayout.setEnabled(false);

            adapter = new NoficationListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // position indexes the adapter's current data source.
                    NoficationModel model = adapter.getDataSource().get(position);
                    TLog.log("uid:" + model.uid);

                    // Two fixed uid values open dedicated screens; every other uid opens
                    // TalkActivity with the contact's id, name, avatar and user type.
                    if (model.uid.equals("2")) {
                        Intent intent = new Intent(view.getContext(), AccountListActivity.class);
                        startActivity(intent);
                    } else if (model.uid.equals("6")) {
                        Intent intent = new Intent(view.getContext(), CircleNoticeActivity.class);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(view.getContext(), TalkActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", model.uid);
                        bundle.putString("name", model.name);
                        bundle.putString("avatar", model.profile_image_url);
                        bundle.putString("userType", model.user_type);

                        intent.putExtras(bundle);

                        view.getContext().startActivity(intent);
                    }
                }
            });

            mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The error layout is switched to type 2 before the list request is retried.
                    mErrorLayout.setErrorType(2);
                    requestData();
                }
            });

            // 删除对话
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, final int position, long id) {
                    final String uid = adapter.getDataSource().get(position).uid;

                    DialogUtil.getConfirmDialog(aty, "要删除么？", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The uid is captured when the long press happens and its current
                            // position is looked up, since the list may change while the dialog is open.
                            for (int i = 0; i < adapter.getDataSource().size(); i++) {
                                if (uid.equals(adapter.getDataSource().get(i).uid)) {
                                    onDelete(i);
                                    break;
                                }
                            }
                        }
                    }).show();

                    // Returning true consumes the long press, so it does not also fire the item
                    // click.
                    return true;
                }
            });

            swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // The spinner started here is stopped by listHandler.onFinish.
                    swRefreshLayout.setRefreshing(true);

                    requestData();
                }
            });
        }

    }

    /**
     * One shared handler serves every list request; onFinish stops the refresh spinner whatever
     * the outcome.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            AppContext.showToast(aty, strMsg);

            // The error state replaces the list only when nothing is shown; otherwise cached rows
            // stay visible with just a toast.
            if (adapter.getDataSource().size() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {

            swRefreshLayout.setEnabled(true);

            // If "list" is absent, array is null and the loop throws; the catch then leaves the
            // transaction unmarked, so the delete is rolled back and the adapter keeps its old
            // rows.
            JSONArray array = response.optJSONArray("list");

            List<NoficationModel> list = new ArrayList<>();

            ActiveAndroid.beginTransaction();
            try {
                // Only the current user's rows are cleared before the rewrite, so the table
                // mirrors the latest server reply for that user.
                new Delete().from(NoficationModel.class).where("userid = ?",
                        AppContext.getUid()).execute();

                for (int i = 0; i < array.length(); i++) {

                    NoficationModel model = new NoficationModel();

                    JSONObject item = array.optJSONObject(i);
                    model.set(item);
                    model.save();
                    list.add(model);
                }
                // endTransaction in the finally block commits only if this mark was reached, so a
                // failure partway through the loop leaves the old rows intact.
                ActiveAndroid.setTransactionSuccessful();
                adapter.setDataSource(list);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs even after a parsing error, so the error layout is always
                // set to type 4 and the transaction is always closed.
                mErrorLayout.setErrorType(4);
                ActiveAndroid.endTransaction();
                swRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Unlike initView, this path opens login without finishing the activity.
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);

        } else {

            swRefreshLayout.setVisibility(View.VISIBLE);
            String uid = AppContext.getUid();

            From res = new Select().from(NoficationModel.class).where(
                    "userid = ?", uid);

            List<NoficationModel> list = res.execute();
            // Cached rows are shown only when there are some; the server request is sent in either
            // case.
            if (list != null && list.size() > 0) {
                swRefreshLayout.setEnabled(true);
                mErrorLayout.setErrorType(4);
                adapter.setDataSource(list);
            }
            requestData();
        }
    }

    public void onDelete(int position) {

        NoficationModel model = adapter.getDataSource().get(position);

        // A contact in an ongoing lesson cannot be deleted; only a toast is shown.
        boolean isLesson = AppContext.getInstance().isLessonning(model.uid);

        if (isLesson) {
            AppContext.showToast("正在和当前教师上课");
        } else {

            TLog.log("删除关系 uid1:" + AppContext.getUid() + " uid2:" + model.uid);
            ApiJsonResponse handler = createDeleteHandler();
            // The model rides along as user data so the success callback knows which row to
            // remove; each delete gets its own handler.
            handler.setUserData(model);
            HttpApi.user.delete(aty, AppContext.getUid(), model.uid, handler);

        }
    }

    public ApiJsonResponse createDeleteHandler() {
        ApiJsonResponse handler = new ApiJsonResponse() {

            @Override
            public void onApiFailure(int errorNo, String strMsg) {

                AppContext.showToast(strMsg);
            }

            @Override
            public void onApiSuccess(JSONArray response) {

                AppContext.showToast("删除成功");

                // This is the same instance taken from the adapter in onDelete, so it is deleted
                // from the database and removed from the current list.
                NoficationModel model = (NoficationModel) this.getUserData();

                model.delete();

                adapter.getDataSource().remove(model);
                adapter.notifyDataSetChanged();
            }
        };
        return handler;

    }

    public void requestData() {
        // Logged-out users send no request.
        if (AppContext.isLogin()) {
            HttpApi.user.list(this, AppContext.getUid(), listHandler);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 新消息事件处理器，刷新列表
     */
    public void onEventMainThread(RtmpEvent event) {
        if (!AppContext.isLogin()) {
            return;
        }

        // Events of type 1016 never trigger a refresh.
        if (event.type != 1016) {
            // A message whose sender is this user and whose time matches a stored MessageModel was
            // sent from this app and needs no reload; any other event refreshes the list.
            if (event.sendId.equals(AppContext.getUid())) {
                From res = new Select().from(MessageModel.class).where(
                        "userid = ? and created_at=?", event.sendId, event.time);
                TLog.log(res.toSql());
                // executeSingle returns null when no stored message matches.
                MessageModel empty = (MessageModel) res.executeSingle();
                if (empty != null) {// 前端发送的消息
                    TLog.log("app端发送的消息");
                    return;
                }
            }
            requestData();
        }

    }
}
