/*
 * Shows the circle feed: a banner carousel as the list header above a topic list grouped by date,
 * with pull-to-refresh and load-more. initView sets up the compose button, fetches the banners and
 * shows any cached first page at once. onResume and onRefresh both clear date, store
 * last_access_time and request the first page, while loadMore sends the key of the last group as
 * date. listHandler branches on the response type: an object is a page that replaces and caches
 * the list or is appended to it, and an array ends paging by removing the load-more listener.
 */
package com.tallelio.v17.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.CircleModel;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.CircleDetailActivity;
import com.tallelio.ui.activity.CirclePublishActivity;
import com.tallelio.ui.adapter.CircleAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PinnedHeaderListView.OnLoadMore {
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;
    @Bind(R.id.listView)
    PinnedHeaderListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    CircleAdapter adapter;


    ConvenientBanner bannerView;
    /**
     * Kept from the banner response so a click can map a carousel position back to that item's
     * topic_id.
     */
    JSONArray bannerArray;
    DisplayImageOptions options;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_circle;
    }

    @Override
    protected void initView(View rootView) {
        AppUtil.umengEvent(aty, "umeng_follow_index");

        initActionBar("圈子");

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        rightImageView.setImageResource(R.mipmap.circle_compose_icon);
        // The compose icon is shown only for a logged-in user whose local UserModel row has
        // is_special equal to 1; a missing row hides it too.
        if (AppContext.isLogin()) {
            UserModel loginModel = new Select().from(UserModel.class)
                    .where("userid = " + AppContext.getUid()).executeSingle();
            if (loginModel != null && loginModel.is_special == 1) {
                rightImageView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.GONE);
            }
        } else {
            rightImageView.setVisibility(View.GONE);
        }
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aty, CirclePublishActivity.class);
                startActivity(intent);
            }
        });
        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until the first success response turns it on.
        swRefreshLayout.setEnabled(false);
        View headerView = LayoutInflater.from(aty).inflate(R.layout.banner_circle, null);
        bannerView = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        // The banner sits as a list header, so it scrolls with the topics.
        listView.addHeaderView(headerView);
        listView.setLoadMoreListen(this);


        adapter = new CircleAdapter(aty);
        adapter.setOnItemClickListener(new CircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(String uid, String topic_id) {
                TLog.log("uid=" + uid + " topic_id:" + topic_id);
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("topic_id", topic_id);
                intent.putExtra("user_id", uid);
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
        // Each banner item's "img" URL becomes one carousel page, in response order.
        HttpApi.circle.banner(getContext(),  new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONArray response) {
                bannerArray = response;
                List<String> list = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject json = response.optJSONObject(i);
                    String url = json.optString("img");
                    list.add(url);
                }
                bannerView.setPages(
                        new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, list).setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                bannerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Reads bannerArray at click time; user_id is sent as an empty string
                        // since a banner carries no user.
                        JSONObject json = bannerArray.optJSONObject(position);
                        TLog.log("topicid==" + json.optString("topic_id"));
                        Intent intent = new Intent(aty, CircleDetailActivity.class);
                        intent.putExtra("topic_id", json.optString("topic_id"));
                        intent.putExtra("user_id", "");
                        startActivity(intent);
                    }
                });
            }

        });
        // Reads the single cached first page saved by the last successful first-page load and
        // shows it before the network answers.
        From from = new Select().from(CircleModel.class);
        CircleModel model = (CircleModel) from.executeSingle();
        if (model != null) {
            mErrorLayout.setErrorType(4);
            adapter.setDataSource(model.getData());
            // The load-more footer is hidden for cached data until a live response completes
            // loading.
            listView.footer.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-paging every 5000 ms starts here and is stopped in onPause.
        bannerView.startTurning(5000);
        // Clearing date makes listHandler treat the response as a first page and replace the
        // cache.
        String data = "";
        date = data;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String lastTime = sf.format(new Date());
        // Stores the current time as yyyy-MM-dd HH:mm:ss under "last_access_time" on every resume
        // and refresh.
        AppContext.set("last_access_time", lastTime);
        requestData(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止自动翻页
        bannerView.stopTurning();
    }

    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public void requestData(String data) {
        HttpApi.circle.circle(getContext(),data, listHandler);
    }

    // 为空表示加载第一页，否则为上一页最后一组的日期
    String date = "";

    @Override
    public void loadMore() {
        // Index of the last group, kept at 0 or above by Math.max; with 3 groups it is 2, and that
        // object's first key becomes the date cursor sent to the server.
        int len = Math.max(0, adapter.getDataSource().length() - 1);
        JSONObject json = adapter.getDataSource().optJSONObject(len);
        Iterator<String> itr = json.keys();
        date = itr.next();
        TLog.log("加载数据：" + date);
        requestData(date);
    }

    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);
        String data = "";
        date = data;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String lastTime = sf.format(new Date());
        AppContext.set("last_access_time", lastTime);
        requestData(data);

    }

    /**
     * Shared by first-page and load-more requests; the date field decides which one a response
     * belongs to.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            if (swRefreshLayout != null) {
                swRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onApiFailure(int code, String msg) {
            // A failure only ends the load-more footer; no message is shown and the current rows
            // stay.
            if (listView != null) {
                listView.onLoadComplete();
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            swRefreshLayout.setEnabled(true);
            // First page: the load-more listener is attached again, since an earlier array
            // response may have removed it, then the CircleModel table is emptied and the response
            // saved as its one row.
            if (date.equals("")) {
                listView.setLoadMoreListen(MainCircleFragment.this);
                adapter.setDataSource(response);
                new Delete().from(CircleModel.class).execute(); //清除数据
                CircleModel model = new CircleModel();
                model.date = date;
                model.data = response.toString();
                model.save();
            } else {
                // Later pages are appended after the groups already shown.
                adapter.addDataSource(response);
            }
            listView.onLoadComplete();
            mErrorLayout.setErrorType(4);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // An array response ends paging; the layout switches to type 3 only when both the
            // adapter and the array are empty.
            swRefreshLayout.setEnabled(true);
            if (adapter.getCount() == 0 && response.length() == 0) {
                mErrorLayout.setErrorType(3);
            }
            if (listView.getLoadMoreListen() != null) {
                // With the listener gone, loadMore is not called again until a first-page object
                // response attaches it.
                listView.setLoadMoreListen(null);
            }
            listView.onLoadComplete();

        }
    };

    /**
     * Carousel page holder: createView makes one ImageView per page, and UpdateUI loads the page's
     * URL into it with the shared options.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // Height is capped at 200 dp converted to pixels, and FIT_XY stretches each image to
            // fill the view.
            imageView.setMaxHeight((int) TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The placeholder is set before loading so the view shows it until the URL's image
            // arrives.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView, options);
        }
    }

}
