/*
 * Shows the main circle feed: a paged post list below a header of recommended items, with
 * pull-to-refresh, load-more, an error layout that retries when tapped, and a button that opens
 * the publish screen. Every request goes through requestData with the shared page counter, and
 * listHandler handles every response. An object response carries the page's list and, for page 0,
 * the recommend entries that rebuild the header. An array response ends paging by detaching the
 * load-more listener. onRefresh resets page to 0 and reattaches that listener, and it also runs on
 * error-layout taps and on PublicCircleEvent.
 */
package com.tallelio.ui.circle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.event.PublicCircleEvent;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.CirclePublishActivity;
import com.tallelio.ui.circle.adapter.CircleAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    LoadMoreListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    @Bind(R.id.btn_circle_publish)
    View btnCirclePublish;

    /**
     * Inflated once in initView; its content container is emptied and refilled on every page-0
     * response.
     */
    ViewGroup headerView;
    CircleAdapter adapter;
    /**
     * Zero-based page index. At 0 the adapter data is replaced and the header rebuilt, and at
     * higher values rows are appended.
     */
    int page;
    DisplayImageOptions options;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_circle;
    }

    @Override
    protected void initView(View rootView) {
        EventBus.getDefault().register(this);
        AppUtil.umengEvent(aty, "umeng_follow_index");

        initActionBar("圈子");
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error) // 设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.load_img_error)// 设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        btnCirclePublish.setVisibility(View.VISIBLE);
        btnCirclePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aty, CirclePublishActivity.class);
                startActivity(intent);
            }
        });
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh is turned on only when a successful response arrives.
        swRefreshLayout.setEnabled(false);
        headerView = (ViewGroup) LayoutInflater.from(aty).inflate(R.layout.circle_header, null);
        listView.addHeaderView(headerView);
        listView.setLoadMoreListen(this);

        adapter = new CircleAdapter(aty);
        adapter.setOnItemClickListener(new CircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(JSONObject data) {
                // Unlike the tab fragment, the item's own JSON goes straight to the detail screen
                // with no extra request.
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("data", data.toString());
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        swRefreshLayout.setOnRefreshListener(this);
        // Loads page 0 once, since page still holds its default of 0; later reloads come from
        // refresh or events.
        requestData();
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // Stops the spinner after both success and failure.
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            // Error type 1 is shown only while the list is empty.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // 允许用户下拉刷新
            swRefreshLayout.setEnabled(true);
            // The object form carries the page rows under list, with the recommend entries for the
            // header alongside.
            JSONArray list = response.optJSONArray("list");
            if (page == 0) {
                adapter.setDataSource(list);

                ViewGroup contentView = (ViewGroup) headerView.findViewById(R.id.content);
                // Clears the old header items so a refresh does not duplicate them.
                contentView.removeAllViews();
                JSONArray recommend = response.optJSONArray("recommend");
                for (int i = 0; i < recommend.length(); i++) {
                    JSONObject object = recommend.optJSONObject(i);
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.circle_header_recommend_item, null);
                    TextView titleView = (TextView) itemView.findViewById(R.id.txt_title);
                    titleView.setText(object.optString("title"));
                    TextView typeView = (TextView) itemView.findViewById(R.id.txt_type);
                    // Types 1, 2 and 3 choose the tag text and background; any other type leaves
                    // the item layout's defaults.
                    if (object.optInt("type") == 1) {
                        typeView.setText("热门");
                        typeView.setBackgroundResource(R.drawable.circle_type_tag1);
                    } else if (object.optInt("type") == 2) {
                        typeView.setText("推荐");
                        typeView.setBackgroundResource(R.drawable.circle_type_tag2);
                    } else if (object.optInt("type") == 3) {
                        typeView.setText("置顶");
                        typeView.setBackgroundResource(R.drawable.circle_type_tag3);
                    }

                    contentView.addView(itemView);

                    // The listener opens the detail screen with the JSON string stored as the
                    // plain tag below; index i only feeds the analytics event name.
                    itemView.setOnClickListener(getRecommentClickListener(i));
                    itemView.setTag(object.toString());
                    itemView.setTag(itemView.getId(), i + 1);

                    // Hides the divider under the last item only: with three entries, items 0 and
                    // 1 keep it and item 2 loses it.
                    if (i == recommend.length() - 1) {
                        itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                }
            } else {
                // Later pages only append list rows and leave the header as it is.
                adapter.addDataSource(list);
            }

            listView.onLoadComplete();
            mErrorLayout.setErrorType(4);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // 允许用户下拉刷新
            swRefreshLayout.setEnabled(true);
            // Error type 3 is set only when nothing is shown and the array is empty.
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            }
            // An array response ends paging: removing the listener stops further loadMore calls
            // until onRefresh sets it again.
            if (listView.getLoadMoreListen() != null) {
                listView.setLoadMoreListen(null);
            }
            listView.onLoadComplete();
        }
    };

    public void requestData() {
        // Sends only the page number; results arrive in listHandler.
        HttpApi.circle.list(getContext(), page, listHandler);
    }

    /**
     * Returns the listener for header item index: it logs the index, records an analytics event
     * named with it, then opens the detail screen with the JSON string from the view's tag.
     */
    public View.OnClickListener getRecommentClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TLog.log("index====" + index);
                AppUtil.umengEvent("umeng_follow_recommend_" + index);
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                String data = (String) view.getTag();
                intent.putExtra("data", data);
                startActivity(intent);
            }
        };
    }

    @Override
    public void loadMore() {
        // Advances before the request, so the handler sees the new value when the response
        // arrives.
        page++;
        requestData();
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        page = 0;
        // Reattaches load-more in case an array response removed it.
        listView.setLoadMoreListen(this);
        requestData();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread; it reloads from page 0.
     */
    public void onEventMainThread(PublicCircleEvent event) {
        TLog.log("PublicCircleEvent======");
        onRefresh();
    }
}
