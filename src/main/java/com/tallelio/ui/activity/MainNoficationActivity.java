/*
 * Shows the logged-in user's conversation list, first from that user's cached NoficationModel rows
 * in onResume and then from the server. requestData runs from onResume, pull-to-refresh, the error
 * layout, network reconnection and most realtime events arriving over EventBus, which initView
 * registers and onDestroy unregisters. A successful list reply replaces the user's cached rows in
 * one transaction and becomes the adapter's data. A confirmed long press asks the server to drop
 * the relation. Only the success of that request deletes the local row and the adapter entry,
 * using the model carried on a handler created for that one delete.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.NoficationModel;
import com.tallelio.event.NetConnectionEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.adapter.NoficationListAdapter;
import com.tallelio.ui.circle.CircleNoticeActivity;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.swipelistview.SwipeMenu;
import com.tallelio.ui.widget.swipelistview.SwipeMenuCreator;
import com.tallelio.ui.widget.swipelistview.SwipeMenuItem;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainNoficationActivity extends BaseActivity {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    NoficationListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_nofication;
    }

    /**
     * Converts dp to whole pixels with the current display density, truncating the result; at
     * density 2.0, 90 dp gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void initView() {
        initActionBar("对话");
        EventBus.getDefault().register(this);

        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Stays off until onResume finds cached rows or a list request succeeds.
        swRefreshLayout.setEnabled(false);

        adapter = new NoficationListAdapter(aty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions map straight to the adapter's list because no header row is added to
                // this ListView.
                NoficationModel data = (NoficationModel) adapter.getDataSource().get(position);
                TLog.log("uid:" + data.uid);
                // uid 2 opens the account list instead of a chat; any other uid except 6 opens
                // TalkActivity with the peer's uid, name, profile_image_url and user_type.
                if (data.uid.equals("2")) {
                    Intent intent = new Intent(view.getContext(), AccountListActivity.class);
                    startActivity(intent);
                } else if (data.uid.equals("6")) {
                    // uid "6" is the circle notices, as in the other conversation lists
                    startActivity(new Intent(view.getContext(), CircleNoticeActivity.class));
                }else{
                    Intent intent = new Intent(view.getContext(), TalkActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putString("uid", data.uid);
                    mbundle.putString("name", data.name);
                    mbundle.putString("avatar", data.profile_image_url);
                    mbundle.putString("userType", data.user_type);
                    intent.putExtras(mbundle);
                    view.getContext().startActivity(intent);
                }

            }

        });


        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets error type 2 before retrying; the list handler later sets 4 on success, or
                // 1 on failure when the list is empty.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "deleteItem" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        aty);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(20);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final String uid = adapter.getDataSource().get(position).uid;

                DialogUtil.getConfirmDialog(aty, "要删除么？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list may have been reloaded while the dialog was open.
                        for (int i = 0; i < adapter.getDataSource().size(); i++) {
                            // Stops at the first row with a matching uid; if no such row remains,
                            // nothing is deleted.
                            if (uid.equals(adapter.getDataSource().get(i).uid)) {
                                onDelete(i);
                                break;
                            }
                        }
                    }
                }).show();
                // Returning true consumes the long press so the item click does not also fire
                // after the dialog opens.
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
    public void onDelete(int index){
        NoficationModel model=(NoficationModel) adapter.getDataSource().get(index);

        // A peer who is currently in a lesson cannot be removed: only a toast is shown and no
        // request is sent.
        if(AppContext.getInstance().isLessonning(model.uid)){
            AppContext.showToast("正在和当前教师上课");
        }else{
            TLog.log("删除关系 uid1:"+AppContext.getUid()+" uid2:"+model.uid);
            // Each delete gets its own handler holding its model, so overlapping deletes each
            // remove their own row.
            ApiJsonResponse response = createDeleteHandler();
            response.setUserData(model);
            HttpApi.user.delete(aty,AppContext.getUid(),model.uid,response);
        }




    }

    public ApiJsonResponse createDeleteHandler(){
        ApiJsonResponse response = new ApiJsonResponse(){

            @Override
            public void onApiFailure( int errorCode,String msg) {
                AppContext.showToast(msg);
            }
            @Override
            public void onApiSuccess(JSONArray response) {
                AppContext.showToast("删除成功");
                // This is the model attached in onDelete. Deleting it drops its cached row, and
                // remove by equality takes it out of the adapter's list if it is still there.
                NoficationModel model=(NoficationModel)getUserData();

                model.delete();

                adapter.getDataSource().remove(model);
                adapter.notifyDataSetChanged();
            }
        };
        return response;
    }


    @Override
    public void onResume() {
        super.onResume();

        swRefreshLayout.setVisibility(View.VISIBLE);

        // Cached rows for the current user show at once, and the request below then replaces them;
        // with no cached rows the adapter keeps its current content.
        List<NoficationModel>list=
        new Select().from(NoficationModel.class).where("userid = ?", AppContext.getUid()).execute();
        if(list!=null && list.size()>0){
            swRefreshLayout.setEnabled(true);
            mErrorLayout.setErrorType(4);
            adapter.setDataSource(list);
        }

        requestData();
    }

    public void requestData() {
        // Does nothing when logged out, so no request is sent and no handler callbacks follow.
        if (AppContext.isLogin()) {
            HttpApi.user.list(aty, AppContext.getUid(), listHandler);

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads after the network comes back, but only for a logged-in user.
     */
    public void onEventMainThread(NetConnectionEvent event) {


        if(AppContext.isLogin()) {
            TLog.log("MainNoficationFragment 重新连接到网络刷新");
            requestData();
        }

    }

    public void onEventMainThread(RtmpEvent event) {
        // Every realtime event triggers a reload except those of type 9999 and 1016.
        if (event.type != 9999 && event.type != 1016) {
            TLog.log("MainNoficationFragment 接收到新消息" + event.type);
            requestData();
        }
    }

    /**
     * Holder for a banner page that loads a URL into an ImageView scaled with FIT_XY and sets a
     * placeholder before each load; unlike the circle screen's holder, it passes no display
     * options.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setMaxHeight((int) TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView);
        }
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {

        }

        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure( int errorCode,String msg) {
            showToast(msg);
            // The error layout appears only when there is nothing, cached or loaded, to show.
            if(adapter.getDataSource().size()==0){
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {

            swRefreshLayout.setEnabled(true);

            JSONArray array = response.optJSONArray("list");

            List<NoficationModel> list = new ArrayList<>();
            // The delete and all saves share one transaction. If anything in the try throws,
            // setTransactionSuccessful is skipped, endTransaction rolls everything back, and the
            // adapter keeps its old rows.
            ActiveAndroid.beginTransaction();

            try {

                // Only this user's rows are replaced; cached rows of other accounts are left in
                // place.
                new Delete().from(NoficationModel.class).where("userid = ?", AppContext.getUid()).execute();

                for (int i = 0; i < array.length(); i++) {
                    NoficationModel model = new NoficationModel();
                    JSONObject json = array.optJSONObject(i);
                    model.set(json);
                    model.save();
                    list.add(model);
                }

                ActiveAndroid.setTransactionSuccessful();
                // The adapter gets the new list only after the transaction has been marked
                // successful.
                adapter.setDataSource(list);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs whether or not parsing succeeded, so the error layout is set to 4 even when
                // the old rows are kept.
                mErrorLayout.setErrorType(4);
                ActiveAndroid.endTransaction();
                swRefreshLayout.setVisibility(View.VISIBLE);
            }

        }
    };
}
