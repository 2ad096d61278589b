/*
 * Shows one user's circle topics in a pull-to-refresh, load-more list, under a header with that
 * user's avatar, a blurred copy of it as background, and a topic count. init reads the user id,
 * name and avatar URL from the intent, and initView builds the header and wires the list, adapter
 * and callbacks. Every load goes through requestData, which reports to listHandler. Refresh resets
 * the shared page field to 0 and loadMore increments it, and listHandler uses page to decide
 * whether to replace or append adapter data. The title bar switches between a transparent and a
 * white style as the list scrolls or loads.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.FriendCircleAdapter;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;
import com.tallelio.ui.view.CircleBottmPopWin;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.BitmapBoxBlur;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendCircleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    CircleBottmPopWin circleBottmPopWin;

    /**
     * Display options for the avatar, built in init and read by the header image load in initView.
     */
    DisplayImageOptions headerOptions;

    /**
     * Header text that receives the topic count from a page-0 response.
     */
    TextView topicCountView;

    /**
     * Filled from intent extras; uid selects whose topics are requested and is compared with the
     * logged-in uid to decide whether the publish button shows.
     */
    String uid = "";
    String username = "";
    String head = "";

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.quanzilistView)
    LoadMoreListView listView;

    FriendCircleAdapter adapter;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    /**
     * Zero-based page index sent with each request; refresh sets it to 0, loadMore adds one, and a
     * failed request with page above 0 takes one back.
     */
    int page = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_circle;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The launching intent must carry extras; getExtras returns null without them and the
        // getString calls below would then throw.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        username = bundle.getString("username");
        head = bundle.getString("head");
        // Every stub, loading, empty and failure state shows the same head icon; RGB_565 stores
        // two bytes per pixel instead of four and has no alpha.
        headerOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head)
                .showImageOnLoading(R.mipmap.icon_head).showImageOnFail(R.mipmap.icon_head)
                .showImageForEmptyUri(R.mipmap.icon_head)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void initView() {
        initActionBar(username);
        // Only a logged-in user viewing their own circle sees the right-hand button, which opens
        // the publish screen through rightButton.
        if (AppContext.isLogin() && uid.equals(AppContext.getUid())) {
            rightImageView.setVisibility(View.VISIBLE);
        } else {
            rightImageView.setVisibility(View.GONE);
        }
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until the first successful response enables it in listHandler.
        swRefreshLayout.setEnabled(false);

        View headerView = LayoutInflater.from(aty).inflate(R.layout.layout_friend_circle_head, null);
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any offset above 0 gives a white bar with black title and dark icons; back at
                // the top the bar turns transparent with white title and icons over the header.
                if (getScrollY() > 0) {
                    titleBarView.setBackgroundColor(Color.WHITE);
                    barTitleView.setTextColor(Color.BLACK);
                    rightImageView.setImageResource(R.mipmap.circle_user_publish);
                    leftImageView.setImageResource(R.mipmap.navbar_back_icon);
                } else {
                    titleBarView.setBackgroundColor(Color.TRANSPARENT);
                    barTitleView.setTextColor(Color.WHITE);
                    rightImageView.setImageResource(R.mipmap.circle_user_publish_w);
                    leftImageView.setImageResource(R.mipmap.nav_back_white);
                }
            }
        });
        final ImageView headView=(ImageView)headerView.findViewById(R.id.img_avatar);
        final ImageView headBgView=(ImageView)headerView.findViewById(R.id.img_head_bg);
        // The avatar bitmap is loaded once and used twice: set directly on the avatar view, then
        // blurred by BitmapBoxBlur as the header background. Exceptions are printed and swallowed,
        // so a blur failure leaves the avatar already shown.
        ImageLoader.getInstance().loadImage(head,headerOptions,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                try {
                    headView.setImageBitmap(loadedImage);
                    Drawable imageBmp = BitmapBoxBlur.BoxBlurFilter(loadedImage);
                    headBgView.setBackgroundDrawable(imageBmp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        topicCountView = (TextView) headerView.findViewById(R.id.txt_topic_count);

        adapter = new FriendCircleAdapter(aty);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        if (uid.equals(AppContext.getUid())) {

        }
        adapter.setOnItemClickListener(new FriendCircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Reads topic_id from the adapter's JSON row at the clicked position; the detail
                // screen opens only after that detail request succeeds.
                String tid = adapter.getDataSource().optJSONObject(position).optString("topic_id");
                HttpApi.circle.circleDetail(FriendCircleActivity.this, AppContext.getUid(), tid, getDetailListener());
            }
        });
        // Tapping the error layout sets type 2 and repeats the request for the current page,
        // without resetting page.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
        // Pull-to-refresh restarts from page 0 with the spinner on, the same steps as the
        // activity's own onRefresh.
        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swRefreshLayout.setRefreshing(true);
                page = 0;
                requestData();

            }
        });


    }

    /**
     * On success the whole detail response goes to CircleDetailActivity as a JSON string extra
     * named data; on failure the server message is shown as a toast.
     */
    public ApiJsonResponse getDetailListener() {
        return new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                Intent intent = new Intent(FriendCircleActivity.this, CircleDetailActivity.class);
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
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Sends uid and the current page, with listHandler receiving the result; callers must set page
     * before calling.
     */
    public void requestData() {
        HttpApi.circle.circleSpecial(aty, uid, page, listHandler);
    }

    @Override
    public void rightButton(View view) {
        Intent intent = new Intent(aty, NewCirclePublishActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadMore() {
        // Advances page before requesting; if that request fails, listHandler steps page back so
        // the next attempt asks for the same page.
        page++;
        requestData();

    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        page = 0;
        requestData();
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
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // A failed load-more undoes the increment (page 3 goes back to 2) and calls the list's
            // onLoadComplete, as a successful append does.
            if (page > 0) {
                page--;
                listView.onLoadComplete();
            }
            swRefreshLayout.setVisibility(View.VISIBLE);
            // With no rows shown yet the error layout gets type 1; with rows already listed it
            // gets type 4, the same value the success path uses when data exists.
            if (adapter.getDataSource().length() == 0) {
                mErrorLayout.setErrorType(1);
            } else {
                mErrorLayout.setErrorType(4);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // Pull-to-refresh becomes usable from the first success onward.
            swRefreshLayout.setEnabled(true);
            swRefreshLayout.setRefreshing(false);
            JSONArray array = response.optJSONArray("topic");
            // Only when the adapter holds no rows and the response brings none does the bar take
            // the white style and the layout get type 3. Any other case applies the transparent
            // style and type 4 before the data is used.
            if (adapter.getDataSource().length() == 0 && array.length() == 0) {
                titleBarView.setBackgroundColor(Color.WHITE);
                barTitleView.setTextColor(Color.BLACK);
                leftImageView.setImageResource(R.mipmap.navbar_back_icon);
                mErrorLayout.setErrorType(3);
            } else {
                titleBarView.setBackgroundColor(Color.TRANSPARENT);
                barTitleView.setTextColor(Color.WHITE);
                rightImageView.setImageResource(R.mipmap.circle_user_publish_w);
                leftImageView.setImageResource(R.mipmap.nav_back_white);
                mErrorLayout.setErrorType(4);
                // Page 0 replaces the adapter data and sets the count text; later pages append to
                // it and call onLoadComplete on the list.
                if (page == 0) {
                    String nickname = response.optString("nickname");
                    String headUrl = response.optString("profile_image_url");

                    // The server count is shown with a fixed text suffix appended.
                    topicCountView.setText(response.optString("topic_count") + "篇内容");
                    adapter.setDataSource(array);
                } else {
                    if (array.length() == 0) {
                    }
                    adapter.addDataSource(array);
                    listView.onLoadComplete();
                }
            }


        }
    };

    // Approximate scroll offset of the list, estimated from its first visible child.
    public int getScrollY() {
        // Assumes every row has the height of the first visible child: position 2, height 300 and
        // top -50 give 50 + 600 = 650. Returns 0 while the list has no children.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }
}
