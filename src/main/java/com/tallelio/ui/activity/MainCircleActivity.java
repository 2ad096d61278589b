/*
 * Shows the circle feed as a paged list with pinned headers and an image banner on top, filled
 * first from the single cached response in the CircleModel table and then from the server.
 * onRefresh requests the first page with an empty date, and loadMore requests the page after the
 * last loaded entry using that entry's key. Both share listHandler, which reads the date field
 * when the response arrives to decide whether to replace and re-cache the data or append to it. An
 * array response ends paging by detaching the load-more listener until the next first-page object
 * restores it. onResume refreshes and starts the banner, and onPause stops the banner.
 */
package com.tallelio.ui.activity;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.CircleModel;
import com.tallelio.db.UserModel;
import com.tallelio.ui.adapter.CircleAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainCircleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PinnedHeaderListView.OnLoadMore{

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listView)
    PinnedHeaderListView listView;

    CircleAdapter adapter;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    DisplayImageOptions options;

    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
   
    ConvenientBanner bannerView;
    
    
    /**
     * The last banner response is kept so that a click at page position i opens the topic of
     * element i, which is the same element whose img built that page.
     */
    JSONArray bannerArray;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_circle;
    }

    @Override
    protected void initView() {

        AppUtil.umengEvent(aty, "umeng_follow_index");

        initActionBar("圈子");
        // Every banner page shares these options: the error image is also the loading and
        // empty-uri placeholder, and RGB_565 stores two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error) // resource or drawable
                .showImageOnFail(R.mipmap.load_img_error) // resource or drawable
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        rightImageView.setImageResource(R.mipmap.circle_compose_icon);
        // The compose button stays hidden unless a logged-in user's UserModel row has is_special
        // equal to 1, and a missing row also hides it.
        if(AppContext.isLogin()) {
            UserModel loginModel=
            new Select().from(UserModel.class).where("userid = "+AppContext.getUid()).executeSingle();

            if(loginModel!=null && loginModel.is_special==1) {
                rightImageView.setVisibility(View.VISIBLE);
            }else{
                rightImageView.setVisibility(View.GONE);
            }
        }else{
            rightImageView.setVisibility(View.GONE);
        }



        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until a list request succeeds; both success callbacks in
        // listHandler turn it on.
        swRefreshLayout.setEnabled(false);



        View headerView = LayoutInflater.from(aty).inflate(R.layout.banner_circle, null);
        bannerView=(ConvenientBanner)headerView.findViewById(R.id.convenientBanner);

        listView.addHeaderView(headerView);

        listView.setLoadMoreListen(this);

        adapter = new CircleAdapter(aty);
        // Feed items open the topic detail with the item's own user id, while banner clicks below
        // pass an empty user id.
        adapter.setOnItemClickListener(new CircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(String uid,String topic_id) {
                TLog.log("uid="+uid+" topic_id:"+topic_id);
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("topic_id", topic_id);
                intent.putExtra("user_id",uid);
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



        // The banner is fetched once per initView, unlike the list, which onResume reloads every
        // time.
        HttpApi.circle.banner(aty,new ApiJsonResponse(){

            @Override
            public void onApiSuccess(JSONArray response) {

                bannerArray=response;


                List<String> list=new ArrayList<String>();
                // Pages are built in response order, so a page's index equals its array index in
                // bannerArray.
                for (int i=0;i<response.length();i++){
                    String url=response.optJSONObject(i).optString("img");
                    list.add(url);
                }

                bannerView.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, list)
                        //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                        .setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                        //设置指示器的方向
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);


                //设置item点击事件
                bannerView.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        JSONObject json= bannerArray.optJSONObject(position);
                        TLog.log("topicid=="+json.optString("topic_id"));
                        Intent intent = new Intent(aty, CircleDetailActivity.class);
                        intent.putExtra("topic_id", json.optString("topic_id"));
                        intent.putExtra("user_id", "");
                        startActivity(intent);
                    }
                });


            }
        });


        // Shows the cached first page at once, before the refresh started in onResume answers.
        From from = new  Select().from(CircleModel.class);
        CircleModel model = (CircleModel)from.executeSingle();
        if(model!=null){
            mErrorLayout.setErrorType(4);
            adapter.setDataSource(model.getData());

            // The load-more footer is hidden while only cached data is shown.
            listView.footer.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();

        }



    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the activity reloads the first page, including the first start right
        // after initView.
        onRefresh();

        // Banner pages advance every 5000 ms while the activity is in the foreground.
        bannerView.startTurning(5000);
    }
    @Override
    protected void onPause() {
        super.onPause();

        bannerView.stopTurning();
    }

    /**
     * Holder for one banner page: createView builds the ImageView, and UpdateUI loads the page's
     * URL into it with the options built in initView.
     */
    public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setMaxHeight((int)TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Reset first, so that a reused page does not keep showing its previous image while
            // the new URL loads.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data,imageView,options);
        }
    }

    /**
     * An empty date asks for the first page, and a non-empty one asks for the page that follows
     * that date key. Results go to listHandler.
     */
    public void requestData(String date){
        HttpApi.circle.circle(aty, date, listHandler);
    }
    @Override
    public void rightButton(View view) {
        Intent intent=new Intent(aty,CirclePublishActivity.class);
        startActivity(intent);
    }
    @Override
    public void loadMore() {
        // Takes the last loaded entry; for an empty data source the index is clamped to 0 rather
        // than -1. The entry's first key is used as the paging date.
        int index = Math.max(0, adapter.getDataSource().length() - 1);
        JSONObject json = adapter.getDataSource().optJSONObject(index);
        Iterator<String> itr = json.keys();
        // The field is set before the request, so listHandler sees a non-empty date and appends
        // the result.
        date = itr.next();
        TLog.log("加载数据："+date);
        requestData(date);
    }
    @Override
    public void onRefresh() {
        swRefreshLayout.setRefreshing(true);

        // Clearing the shared date field marks the next response as a first page, so listHandler
        // replaces and re-caches the data.
        String data="";
        date = data;
        requestData(data);
    }

    public interface OnItemClickListener {
        void onClick(String uid,String topicId);
    }

    /**
     * Paging date of the most recent request. listHandler reads it when a response arrives, so
     * whichever of onRefresh or loadMore ran last decides whether that response replaces or
     * appends.
     */
    String date="";

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int errorCode, String msg) {
            showToast(msg);
            listView.onLoadComplete();
            // The error layout is used only when nothing, cached or loaded, is on screen.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            swRefreshLayout.setEnabled(true);

            if(date.equals("")){
                adapter.setDataSource(response);
                // Re-attaches load-more, which an earlier array response may have detached, so a
                // refresh restarts paging.
                listView.setLoadMoreListen(MainCircleActivity.this);

                // Only the first page is cached. All rows are deleted before the new one is saved
                // with an empty date, so the executeSingle read in initView finds this response.
                new Delete().from(CircleModel.class).execute();

                CircleModel model=new CircleModel();
                model.date=date;
                model.data=response.toString();
                model.save();

            }else {
                adapter.addDataSource(response);
            }
            listView.onLoadComplete();


            // This is the same state initView sets when cached data is shown.
            mErrorLayout.setErrorType(4);



        }

        @Override
        public void onApiSuccess(JSONArray response) {
            swRefreshLayout.setEnabled(true);

            // Error type 3 is set only when the list is empty and the server also returned
            // nothing.
            if(adapter.getCount()==0 && response.length()==0){
                mErrorLayout.setErrorType(3);
            }
            // An array reply stops paging: without the listener, reaching the end requests nothing
            // more until a first-page object response re-attaches it.
            if(listView.getLoadMoreListen()!=null){
                listView.setLoadMoreListen(null);
            }
            listView.onLoadComplete();
        }
    };
}
