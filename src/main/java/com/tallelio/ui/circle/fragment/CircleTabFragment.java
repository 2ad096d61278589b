/*
 * Shows one theme's circle posts in a paged list with pull-to-refresh, load-more and an error
 * layout that retries when tapped. Every request goes through requestData, which sends the current
 * page and theme id to circleNewList. The single circleNewListHandler fills modelList and feeds
 * the adapter, and the shared page counter decides whether a response replaces the list or extends
 * it. Page 0 is requested on each resume, on refresh, on an error-layout tap and on a
 * PublicCircleEvent, while loadMore asks for the next page. initView must run first, because it
 * registers with EventBus, finds the swipe layout and creates the adapter that the handler uses.
 */
package com.tallelio.ui.circle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.CircleListModel;
import com.tallelio.event.PublicCircleEvent;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.adapter.CircleAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    CircleAdapter adapter;
    /**
     * Zero-based page index of the latest request. At 0 the response replaces the list, and at any
     * higher value it appends.
     */
    int page;
    DisplayImageOptions options;
    /**
     * Theme filter sent with every list request. getInstance sets it, and requestData restores it
     * from the arguments when it is null.
     */
    private String themeId;
    /**
     * The view binder does not bind this field. initView finds it by id, requestData finds it
     * again if it is still null, and the callbacks null-check it.
     */
    SwipeRefreshLayout swRefreshLayout;
    /**
     * Parsed rows of every page loaded since the last page-0 response; the adapter is given the
     * whole list each time.
     */
    List<CircleListModel> modelList = new ArrayList<CircleListModel>();
    @Override
    protected void initView(View rootView) {
        EventBus.getDefault().register(this);
        AppUtil.umengEvent(aty, "umeng_follow_index");

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.load_img_error)// 设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        swRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_ly);
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until the first successful list response turns it on.
        swRefreshLayout.setEnabled(false);
        listView.setLoadMoreListen(this);

        adapter = new CircleAdapter(aty);
        adapter.setOnItemClickListener(new CircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(JSONObject data) {
                // A tap does not open the detail screen directly: it first fetches the topic's
                // detail by topic_id, and the detail listener then opens the screen.
                String tid = data.optString("topic_id");
                HttpApi.circle.circleDetail(aty, AppContext.getUid(), tid, getDetailListener());
            }
        });
        listView.setAdapter(adapter);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout retries from page 0.
                onRefresh();
            }
        });

        swRefreshLayout.setOnRefreshListener(this);

    }


    /**
     * Builds a new callback for each detail request. On success the whole detail JSON is passed as
     * a string extra to CircleDetailActivity, and on failure the server message is shown as a
     * toast.
     */
    public ApiJsonResponse getDetailListener() {
        return new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("data", response.toString());
                startActivity(intent);
            }

            @Override
            public void onApiFailure(int code, String msg) {
                AppContext.showToast(msg);
            }
        };
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page, so returning from another screen replaces both the
        // adapter data and modelList.
        page = 0;
        requestData();
    }

    /**
     * Shared by all list requests. It reads page when the response arrives, not when the request
     * was sent.
     */
    private final ApiJsonResponse circleNewListHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // Runs after both success and failure to stop the spinner. The null check keeps it
            // from failing while the swipe layout has not been found.
            if (swRefreshLayout != null) {
                swRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(msg);
            // Undoes the increment made by loadMore: if page 2 fails, page returns to 1 and the
            // next loadMore asks for page 2 again. A failed page 0 stays at 0.
            if (page > 0) {
                page--;
                listView.onLoadComplete();
            }
            // The error layout only takes over when nothing is shown yet, so a failed later page
            // keeps the rows already loaded.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            TLog.log("圈子新数据JSONArray"+response.toString());
            if (swRefreshLayout != null) {
                swRefreshLayout.setEnabled(true);
            }
            // A first-page response starts a new list, so rows from earlier pages are dropped
            // before parsing.
            if (page == 0) {
                modelList.clear();
            }
            // Each array element becomes one CircleListModel; view_count goes into the follow
            // argument and image_url into url.
            for (int i = 0; i < response.length(); i++)
            {
                JSONObject jsonObject = response.optJSONObject(i);
                String  voice_url = jsonObject.optString("voice_url");
                String  title = jsonObject.optString("title");
                String  time = jsonObject.optString("time");
                String  follow = jsonObject.optString("view_count");
                String  like = jsonObject.optString("like_count");
                String  url = jsonObject.optString("image_url");
                String  profile_image_url = jsonObject.optString("profile_image_url");
                String  content = jsonObject.optString("content");
                CircleListModel model = new CircleListModel(profile_image_url,time,follow,url,like,content,title,voice_url);
                modelList.add(model);
            }
            if (page == 0) {
                if(swRefreshLayout!=null) {
                    swRefreshLayout.setRefreshing(false);
                }
                // The adapter receives both the raw JSON page and the parsed list; on page 0 the
                // raw source is replaced.
                adapter.setDataSource(response);
                adapter.setDataSourceList(modelList);
            } else {
                // Later pages append their raw JSON to the adapter's data.
                adapter.addDataSource(response);
                // modelList is the whole accumulated list, not just this page, so it is set, not
                // added.
                adapter.setDataSourceList(modelList);
            }
            // Ends the load-more state so the list can ask for another page.
            if (listView != null) {
                listView.onLoadComplete();
            }
            if (mErrorLayout != null) {
                mErrorLayout.setErrorType(4);
            }
        }
    };


    /**
     * themeId is set on a field and also put in the arguments bundle, so it can be restored if the
     * system recreates the fragment.
     */
    public static CircleTabFragment getInstance(String themeId) {
        CircleTabFragment circleTabFragment = new CircleTabFragment();
        circleTabFragment.themeId = themeId;
        Bundle args = new Bundle();
        args.putString("themeId", themeId);
        circleTabFragment.setArguments(args);
        return circleTabFragment;
    }


    public void requestData() {
        // Reads the bundle only while the field is null, so a value already set by getInstance is
        // kept.
        if (themeId == null && getArguments() != null) {
            themeId = getArguments().getString("themeId");
        }
        // Sends the uid, theme and current page; the result arrives in circleNewListHandler, which
        // checks page again.
        HttpApi.circle.circleNewList(this.getContext(), AppContext.getUid(), this.themeId, page, circleNewListHandler);
        // Looks the swipe layout up from rootView again if initView's lookup did not set it.
        if(swRefreshLayout==null)
        {
            swRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_ly);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the adapter's playback and resets its position to -1.
        adapter.stopPlay();
        adapter.setPossion(-1);
    }


    /**
     * Returns a listener that reads the clicked view's tag as the JSON string for
     * CircleDetailActivity and records an analytics event whose name ends with index.
     */
    public View.OnClickListener getRecommentClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TLog.log("index====" + index);
                AppUtil.umengEvent(aty, "umeng_follow_recommend_" + index);
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                String data = (String) view.getTag();
                intent.putExtra("data", data);
                startActivity(intent);
            }
        };
    }

    @Override
    public void loadMore() {
        // The page number is increased before the request. A failed request rolls it back.
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner, because a refresh can also come from the error layout or an event
        // rather than a swipe.
        if (swRefreshLayout != null) {
            swRefreshLayout.setRefreshing(true);
        }
        page = 0;
        requestData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle_tab;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, pairing with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread for each posted PublicCircleEvent; it reloads page 0.
     */
    public void onEventMainThread(PublicCircleEvent event) {
        TLog.log("PublicCircleEvent======");
        onRefresh();
    }
}
