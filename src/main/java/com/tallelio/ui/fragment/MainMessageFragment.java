/*
 * Lists the signed-in user's conversations from the local NoficationModel table and refreshes them
 * from the server. onResume shows cached rows first, then requestData asks for the list.
 * listHandler replaces the user's cached rows inside one database transaction and hands the new
 * list to the adapter. Tapping a row opens an account list, a circle notice screen or a chat,
 * depending on its uid. A long press asks for confirmation and then requests deletion of the
 * relationship, removing the row locally on success. RtmpEvents arrive through EventBus once
 * initView registers, and each triggers a refresh except type 1016 and messages this app already
 * stored.
 */
package com.tallelio.ui.fragment;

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
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.TalkActivity;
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

public class MainMessageFragment extends BaseFragment {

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

    /**
     * Null until a logged-in initView creates it. onResume uses that to tell whether setup still
     * has to run.
     */
    NoficationListAdapter adapter;

    @Override
    protected void initView(View rootView) {
        initActionBar("对话");

        // Without a login onResume, which follows, opens the login screen; the list is set up on
        // the first resume with a login.
        if(!AppContext.isLogin()){
            ((HomeActivity)getActivity()).setCurrentTab(0);
        }else{
            // Registration happens once, because onResume calls initView again only while adapter
            // is null. onEventMainThread only receives events after this.
            EventBus.getDefault().register(this);

            swRefreshLayout.setColorSchemeResources(R.color.lightblue);
            // Pull-to-refresh stays off until the cache or the server has supplied rows.
            swRefreshLayout.setEnabled(false);
            adapter = new NoficationListAdapter(getContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NoficationModel data = (NoficationModel)adapter.getDataSource().get(position);
                    TLog.log("uid:"+data.uid);
                    // Rows with uid "2" and "6" open their own screens. Any other uid opens a
                    // chat, passing the row's uid, name, avatar url and user type.
                    if(data.uid.equals("2")) {
                        Intent intent = new Intent(view.getContext(), AccountListActivity.class);
                        startActivity(intent);
                    }else if(data.uid.equals("6")){
                        Intent intent=new Intent(view.getContext(), CircleNoticeActivity.class);
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(view.getContext(), TalkActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", data.uid);
                        bundle.putString("name", data.name);
                        bundle.putString("avatar", data.profile_image_url);
                        bundle.putString("userType", data.user_type);
                        intent.putExtras(bundle);
                        view.getContext().startActivity(intent);
                    }
                }
            });
            mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Error type 2 is set before the request. listHandler sets 4 on success, or 1
                    // on failure when the list is empty.
                    mErrorLayout.setErrorType(2);
                    requestData();
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The uid is captured now, while position still matches the row that was
                    // pressed.
                    final String uid = adapter.getDataSource().get(position).uid;
                    DialogUtil.getConfirmDialog(getContext(), "要删除么？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list may have been reloaded while the dialog was open.
                            for (int i = 0; i < adapter.getDataSource().size(); i++) {
                                if (uid.equals(adapter.getDataSource().get(i).uid)) {
                                    // Deletes only the first row with that uid. If no row has it
                                    // any more, nothing happens.
                                    onDelete(i);
                                    break;
                                }
                            }
                        }
                    }).show();
                    // Returning true consumes the long press, so no normal click follows.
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


    }

    @Override
    public void onResume() {
        super.onResume();
        if(!AppContext.isLogin()){
            ((HomeActivity)getActivity()).setCurrentTab(0);
            Intent intent=new Intent(aty, LoginActivity.class);
            startActivity(intent);
        }else{
            // If initView ran before login, adapter is still null and setup is finished here.
            if(adapter==null){
                initView(rootView);
            }
            swRefreshLayout.setVisibility(View.VISIBLE);

            String uid = AppContext.getUid();
            From from = new Select()
                    .from(NoficationModel.class)
                    .where("userid = ?", uid);
            // Cached rows for this user are shown at once. With none, the list and error layout
            // keep their current state until the server answers.
            List<NoficationModel> caches = from.execute();
            if(caches!=null && caches.size()>0){
                swRefreshLayout.setEnabled(true);
                mErrorLayout.setErrorType(4);
                adapter.setDataSource(caches);
            }

            requestData();
        }
    }

    public void onDelete(final int position) {
        final NoficationModel model = (NoficationModel)adapter.getDataSource().get(position);
        // Deletion is refused while a lesson with this user is running, and no request is sent.
        if(AppContext.getInstance().isLessonning(model.uid)){
            AppContext.showToast("正在和当前教师上课");
            return;
        }
        TLog.log("删除关系 uid1:"+AppContext.getUid()+" uid2:"+model.uid);
        ApiJsonResponse response = createDeleteHandler();
        // The row goes with the handler as user data, so the callback removes the row that was
        // sent even if positions have changed since.
        response.setUserData(model);
        HttpApi.user.delete(getContext(),AppContext.getUid(),model.uid,response);
    }

    /**
     * A new handler per delete keeps each request's user data separate. A shared handler would let
     * a second delete overwrite the first one's row.
     */
    public ApiJsonResponse createDeleteHandler(){
        ApiJsonResponse response = new ApiJsonResponse() {

            @Override
            public void onApiSuccess(JSONArray response) {
                AppContext.showToast("删除成功");

                NoficationModel model = (NoficationModel)getUserData();
                // Deletes the row from the database, then removes that same object from the
                // adapter's list and redraws.
                model.delete();
                adapter.getDataSource().remove(model);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onApiFailure(int code, String msg) {
                AppContext.showToast(msg);
            }
        };
        return response;
    }


    public void requestData() {
        // Does nothing without a login; otherwise the result goes to listHandler.
        if(AppContext.isLogin()) {
            HttpApi.user.list(getContext(), AppContext.getUid(), listHandler);
        }
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Stops the refresh spinner whether the request succeeded or failed.
            swRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onApiSuccess(JSONObject response) {
            swRefreshLayout.setEnabled(true);
            JSONArray array = response.optJSONArray("list");
            List<NoficationModel> list = new ArrayList<NoficationModel>();
            // The delete and inserts run in one transaction. If parsing or saving throws, the
            // transaction ends unmarked, the old cached rows remain and the adapter keeps its
            // previous list.
            ActiveAndroid.beginTransaction();
            try {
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

            }catch(Exception e){
                e.printStackTrace();
            }finally {
                // Set in finally, so error type 4 and a visible list also apply when building the
                // list failed.
                mErrorLayout.setErrorType(4);
                ActiveAndroid.endTransaction();
                swRefreshLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(getContext(),msg);
            // Error type 1 is set only when the list is empty, so cached rows stay visible after a
            // failure.
            if(adapter.getDataSource().size()==0){
                mErrorLayout.setErrorType(1);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters from EventBus so events stop reaching this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted RtmpEvent.
     */
    public void onEventMainThread(RtmpEvent event){
        if(!AppContext.isLogin())
            return;
        if(event.type == 1016)
            return;

        // a message sent by this app is already stored locally, so no refresh is needed
        if(event.sendId.equals(AppContext.getUid())){
            // A row matching the sender and created_at means this app already wrote the message
            // locally.
            From from = new Select().from(MessageModel.class).where("userid = ? and created_at=?", event.sendId, event.time);
            TLog.log(from.toSql());
            MessageModel model = from.executeSingle();
            if(model!=null){
                TLog.log("app端发送的消息");
                return ;
            }
        }
        requestData();
    }
}
