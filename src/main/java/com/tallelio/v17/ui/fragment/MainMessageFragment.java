/*
 * Shows the signed-in user's conversation list, backed by NoficationModel rows cached per user id.
 * Each resume shows the cached rows at once and then asks the server for the list; a successful
 * reply replaces that user's cached rows inside one transaction and becomes the adapter's data.
 * Incoming RtmpEvent pushes trigger the same request, except type 1016 and messages this app
 * already stored itself. A tap opens a chat or, for uid "2", the account list; a long press
 * confirms, deletes the relation on the server, then removes the row locally. initView registers
 * on EventBus and onDestroy unregisters.
 */
package com.tallelio.v17.ui.fragment;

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
import com.tallelio.base.BaseFragment;
import com.tallelio.db.MessageModel;
import com.tallelio.db.NoficationModel;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.activity.AccountListActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.adapter.NoficationListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;
import com.tallelio.v17.ui.activity.HomeActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMessageFragment extends BaseFragment {

    /**
     * Its data-source list is the one that item clicks, deletes and server reloads all read and
     * change.
     */
    NoficationListAdapter adapter;

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_message;
    }

    @Override
    protected void initView(View rootView) {

        initActionBar("对话");
        if (!AppContext.isLogin()) {
            ((HomeActivity)getActivity()).setCurrentTab(0);
            Intent intent=new Intent(aty,LoginActivity.class);
            startActivity(intent);
            return;
        }

        // Subscribes onEventMainThread, which EventBus delivers on the main thread, so that
        // handler may touch views directly.
        EventBus.getDefault().register(this);
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays disabled until the list has content, either cached rows in
        // onResume or a successful server reply.
        swRefreshLayout.setEnabled(false);
        adapter = new NoficationListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoficationModel data = (NoficationModel) adapter.getDataSource().get(position);
                TLog.log("uid:" + data.uid);
                // uid "2" is the account entry rather than a chat partner
                if( data.uid.equals("2")){
                    Intent intent = new Intent(view.getContext(), AccountListActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(view.getContext(), TalkActivity.class);
                    Bundle bundle = new Bundle();
                    // TalkActivity receives the partner's uid, name, avatar URL and user type as
                    // bundle extras.
                    bundle.putString("uid", data.uid);
                    bundle.putString("name", data.name);
                    bundle.putString("avatar", data.profile_image_url);
                    bundle.putString("userType",data.user_type);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }

            }
        });

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the error layout to another state before retrying the request.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final NoficationModel target = (NoficationModel) adapter.getDataSource().get(position);
                DialogUtil.getConfirmDialog(getContext(), "要删除么？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list may have been reloaded while the dialog was open, so the
                        // conversation is looked up again by uid.
                        List source = adapter.getDataSource();
                        // If the conversation is no longer in the current list, the loop ends and
                        // nothing is deleted.
                        for (int i = 0; i < source.size(); i++) {
                            if (target.uid.equals(((NoficationModel) source.get(i)).uid)) {
                                MainMessageFragment.this.onDelete(i);
                                return;
                            }
                        }
                    }
                }).show();

                // Returning true consumes the long press, so the item click does not also open the
                // chat.
                return true;
            }
        });

        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swRefreshLayout.setRefreshing(true);
                requestData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AppContext.isLogin()) {
            ((HomeActivity)getActivity()).setCurrentTab(0);
            Intent intent=new Intent(aty,LoginActivity.class);
            startActivity(intent);
            return;
        }

        // Cached rows for the current uid fill the list at once; with none, the adapter keeps its
        // current data and the error layout is left unchanged, and the server request runs in both
        // cases.
        swRefreshLayout.setVisibility(View.VISIBLE);
        String uid = AppContext.getUid();
        From from = new Select().from(NoficationModel.class).where("userid = ?", uid);
        List list = from.execute();
        if (list != null && list.size() > 0) {
            swRefreshLayout.setEnabled(true);
            mErrorLayout.setErrorType(4);
            adapter.setDataSource(list);
        }
        requestData();
    }

    /**
     * Refuses to delete the conversation with a teacher the user is currently in a lesson with;
     * otherwise it attaches the model to the response so the success handler knows which row to
     * drop.
     */
    public void onDelete(int position) {
        final NoficationModel model = (NoficationModel) adapter.getDataSource().get(position);
        if (AppContext.getInstance().isLessonning(model.uid)) {
            AppContext.showToast("正在和当前教师上课");
            return;
        }
        TLog.log("删除关系 uid1:"+AppContext.getUid()+" uid2:"+model.uid);
        ApiJsonResponse response = createDeleteHandler();
        response.setUserData(model);
        HttpApi.user.delete(getContext(), AppContext.getUid(), model.uid, response);
    }

    /**
     * A new handler is made for each delete so each request carries its own model as user data.
     */
    public ApiJsonResponse createDeleteHandler(){
        ApiJsonResponse response = new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                AppContext.showToast(msg);
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                AppContext.showToast("删除成功");
                NoficationModel model = (NoficationModel)getUserData();
                // Deletes the cached database row before removing the same object from the adapter
                // list and redrawing.
                model.delete();
                adapter.getDataSource().remove(model);
                adapter.notifyDataSetChanged();
            }
        };
        return response;
    }

    /**
     * Every request shares listHandler; signed out, no request is sent and the refresh spinner is
     * left as is.
     */
    public void requestData(){
        if (AppContext.isLogin()) {
            HttpApi.user.list(getContext(), AppContext.getUid(), listHandler);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignores events while signed out and events of type 1016. When the sender is the current user
     * and a MessageModel with the same user id and created_at already exists, the message was sent
     * from this app and no reload happens; every other event reloads the list.
     */
    public void onEventMainThread(RtmpEvent event) {

        if (!AppContext.isLogin() || event.type==1016) {
            return;
        }
        if(event.sendId.equals(AppContext.getUid())){
            From from = new Select().from(MessageModel.class).where("userid = ? and created_at=?", event.sendId,event.time);
            TLog.log(from.toSql());
            MessageModel model =from.executeSingle();
            if(model!=null){
                TLog.log("app端发送的消息");
                return;
            }
        }
        requestData();
    }
    /**
     * One handler serves every list request, so replies from overlapping requests each replace the
     * cache and the adapter in turn.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Runs after both success and failure, so the spinner always stops.
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(MainMessageFragment.this.getContext(), msg);
            // The error layout is shown only when there is nothing to display; with cached rows,
            // the failure is reported only as a toast.
            if (adapter.getDataSource().size() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            swRefreshLayout.setEnabled(true);
            // If the reply has no "list" array, array is null and the loop throws; the catch logs
            // it, the transaction is never marked successful so the delete below is rolled back,
            // and the adapter keeps its old rows.
            JSONArray array = response.optJSONArray("list");
            List<NoficationModel> list = new ArrayList<NoficationModel>();
            ActiveAndroid.beginTransaction();
            try {
                // Clears the user's cached rows before inserting the new ones, so the cache
                // mirrors the server list exactly instead of accumulating duplicates.
                new Delete().from(NoficationModel.class).where("userid = ?", AppContext.getUid()).execute();
                for (int i = 0; i < array.length(); i++) {
                    NoficationModel model = new NoficationModel();
                    JSONObject json = array.optJSONObject(i);
                    model.set(json);
                    model.save();
                    list.add(model);
                }
                ActiveAndroid.setTransactionSuccessful();
                adapter.setDataSource(list);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not parsing succeeded, ending the transaction and showing the
                // list container.
                mErrorLayout.setErrorType(4);
                ActiveAndroid.endTransaction();
                swRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
    };


}
