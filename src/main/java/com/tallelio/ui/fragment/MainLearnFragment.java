/*
 * Builds the learn tab: a course list whose scrolling header holds a banner carousel, a category
 * grid, up to two live courses and two shortcut cards, each opening another screen. On start it
 * first shows page 0 from the ClassModel cache table and then fires four independent requests for
 * list, banner, grid and live section. Pull-to-refresh repeats all four with pageIndex reset to 0,
 * while load-more raises pageIndex and asks only for the list. Every list page is answered by the
 * one listHandler, which replaces and caches the list for page 0 and appends later pages. A
 * BuyLiveCourseEvent from EventBus reloads only the live section.
 */
package com.tallelio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.ClassModel;
import com.tallelio.event.BuyLiveCourseEvent;
import com.tallelio.ui.activity.CourseActivity;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.CustomCourseActivity;
import com.tallelio.ui.activity.H5Activity;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.MainSearchActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.ui.activity.TeacherAndCourseActivity;
import com.tallelio.ui.activity.TeacherMatchActivity;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.adapter.CourseAdapter;
import com.tallelio.ui.adapter.GridAdapter;
import com.tallelio.ui.adapter.LiveListActivity;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the pull-to-refresh listener and the list's load-more callback, so both paging
 * paths share pageIndex and listHandler.
 */
public class MainLearnFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listView)
    LoadMoreListView listView;

    @Bind(R.id.btn_match)
    ImageView btnMatch;

    @Bind(R.id.title_bar)
    ViewGroup titleBar;

    @Bind(R.id.title_bar_line)
    View barLineView;

    /**
     * Found by hand in the header layout inflated in initView, not bound like the fields above.
     */
    ConvenientBanner bannerView;

    GridView gridView;

    /**
     * Zero-based page of the course list. loadMore raises it before requesting, onRefresh resets
     * it to 0, and a failed later page lowers it again.
     */
    int pageIndex;
    /**
     * Holds the last banner response; the banner click listener indexes into it by page position,
     * so it must be the same array whose image URLs went to setPages.
     */
    JSONArray bannerArray;
    CourseAdapter adapter;
    View liveTitleView;
    /**
     * Row that receives the inflated live course views; it and liveTitleView are hidden together
     * when there are no live courses.
     */
    ViewGroup liveContentView;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_learn;
    }

    @Override
    protected void initView(View root) {
        // Registration lets onEventMainThread receive BuyLiveCourseEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Built before requestBanner runs, because NetworkImageHolderView.UpdateUI passes these
        // options for every banner page.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error)        // 设置图片下载期间显示的图片
                .showImageOnFail(R.mipmap.load_img_error)        // 设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(R.mipmap.load_img_error)    // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)        // 防oom
                .build();
        // Inflated without a parent and added as a list header, so the banner, grid and live
        // section scroll together with the course items.
        View headView = LayoutInflater.from(aty).inflate(R.layout.header_learn, null);
        //banner
        bannerView = (ConvenientBanner) headView.findViewById(R.id.convenientBanner);

        gridView = (GridView) headView.findViewById(R.id.gridview);

        liveTitleView =  headView.findViewById(R.id.live_title_layout);
        liveContentView = (ViewGroup) headView.findViewById(R.id.live_content_layout);

        // Called before setAdapter below; older Android versions throw if a header is added after
        // the adapter is set.
        listView.addHeaderView(headView);
        View moreLiveBtn = headView.findViewById(R.id.btn_more_live);
        moreLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("更多直播");
                Intent intent = new Intent(aty,LiveListActivity.class);
                startActivity(intent);
            }
        });
        //其他语言教学
        View otherView = headView.findViewById(R.id.card_other);
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.umengEvent("umeng_study_index_otherlan");
                Intent intent = new Intent(aty,TeacherAndCourseActivity.class);
                intent.putExtra("is_other_language","1");
                startActivity(intent);
            }
        });
        //优惠课程
        View saleView = headView.findViewById(R.id.card_sale);
        saleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.umengEvent("umeng_study_index_salf");
                // Read at click time, so the screen opens with the language chosen at that moment.
                String lanId = LangHelper.getInstance().getLanguageId();

                Intent intent = new Intent(aty,CustomCourseActivity.class);
                intent.putExtra("title","限时特价");
                intent.putExtra("is_discount","1");
                intent.putExtra("lanId",lanId);
                startActivity(intent);
            }
        });
        // While the banner pager is dragged, the refresh layout is switched off so the horizontal
        // swipe does not start a pull-to-refresh. UP or CANCEL switches it back on. Returning
        // false leaves the event to the pager.
        bannerView.getViewPager().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        swRefreshLayout.setEnabled(false);
                        break;
                }

                return false;
            }
        });
        // Both callbacks land in this fragment: loadMore for the next page and onRefresh for a
        // full reload.
        listView.setLoadMoreListen(this);
        swRefreshLayout.setOnRefreshListener(this);

        adapter = new CourseAdapter(aty);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                AppUtil.umengEvent("umeng_study_index_like");
                // Every extra below comes from optString, so a key missing from the course JSON
                // arrives in the detail screen as an empty string rather than null.
                JSONObject json = adapter.getDataSource().optJSONObject(position);

                String url = json.optString("detail_url");
                String courseNo = json.optString("course_no");
                String uid = json.optString("uid");
                String name = json.optString("name");
                String avatar = json.optString("profile_image_url");

                // Platform courses (course_type 1) are listed too and have their own detail screen.
                Intent intent = new Intent(aty, "1".equals(json.optString("course_type"))
                        ? PlatformCourseDetailsActivity.class : CourseDetailsActivity.class);
                intent.putExtra("is_discount", json.optString("is_discount"));
                intent.putExtra("course_fee", json.optString("course_fee"));
                intent.putExtra("discount_fee", json.optString("discount_fee"));
                intent.putExtra("url", json.optString("detail_url"));
                intent.putExtra("courseNo", json.optString("course_no"));
                intent.putExtra("uid", json.optString("uid"));
                intent.putExtra("name", json.optString("name"));
                intent.putExtra("course_name", json.optString("course_name"));
                intent.putExtra("avatar", json.optString("profile_image_url"));
                intent.putExtra("shareImage", json.optString("pic_url_1"));
                intent.putExtra("shareTitle", json.optString("course_name"));
                intent.putExtra("lessonTime", json.optString("lesson_time"));
                intent.putExtra("enrollmentCount", json.optString("enrollment_count"));
                intent.putExtra("courseIntroduce", json.optString("introduce"));
                intent.putExtra("pic_url_1", json.optString("pic_url_1"));
                intent.putExtra("pic_url_2", json.optString("pic_url_2"));
                intent.putExtra("pic_url_3", json.optString("pic_url_3"));
                startActivity(intent);
            }
        });

        //一开始展示上次缓存的数据
        From from = new Select().from(ClassModel.class).where("page = 0");

        // Only page 0 is ever cached, by listHandler. A missing row or empty cached array leaves
        // the list empty until the network answers.
        ClassModel model = from.executeSingle();
        if (model != null && model.getData().length() > 0) {
            adapter.setDataSource(model.getData());
            adapter.notifyDataSetChanged();
        }

        // Setting this listener takes over the list's scroll callbacks, so each one first hands
        // the event on to the LoadMoreListView itself.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
                // The floating match button disappears while the finger drags or the list flings,
                // and returns once scrolling stops.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        btnMatch.setVisibility(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        btnMatch.setVisibility(View.GONE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        btnMatch.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // The title bar turns opaque white with its divider as soon as the list leaves the
                // very top. At scroll 0 it goes back to transparent (color 0).
                if (getScrollY() > 0) {
                    titleBar.setBackgroundColor(0xFFFFFFFF);
                    barLineView.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setBackgroundColor(0);
                    barLineView.setVisibility(View.GONE);
                }
            }
        });

        // These four calls do not wait on each other; answers can arrive in any order and each
        // fills only its own section.
        requestData();
        requestBanner();
        requestHead();
        requestLive();
    }

    /**
     * Three outcomes: not logged in shows a toast and the login screen; during a lesson only a
     * toast; otherwise the teacher match screen.
     */
    @OnClick(R.id.btn_match)
    public void onMatch() {
        if (!AppContext.isLogin()) {
            AppContext.showToast("请先登录");
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else if(AppContext.getInstance().isLessonning()){
            showToast("您正在上课中，请下课后使用此功能");
        } else {
            Intent intent = new Intent(aty, TeacherMatchActivity.class);
            startActivity(intent);
        }
    }

    public void requestHead() {
        // Kept final so the grid click listener logs and passes the same language this request
        // used, even if the setting changes before the click.
        final String lanId = LangHelper.getInstance().getLanguageId();
        TLog.log("language_id====" + lanId);
        HttpApi.course.courseList(getContext(), lanId, "1", new ApiJsonResponse() {

            @Override
            public void onApiFailure(int errorNo, String strMsg) {
                TLog.log(strMsg);
            }

            @Override
            public void onApiSuccess(JSONArray jsonArray) {
                // A new adapter is built for each answer, so a refresh replaces the grid rather
                // than adding to it. Clicking position 0 logs the key ending in _1, since the
                // suffix is position + 1.
                final GridAdapter gridAdapter = new GridAdapter(aty);
                gridAdapter.setDataSource(jsonArray);
                gridAdapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        AppUtil.umengEvent("umeng_study_index_category");
                        AppUtil.umengEvent("umeng_study_index_category_" + (position + 1));
                        JSONObject object = gridAdapter.getDataSource().optJSONObject(position);
                        String courseId = object.optString("course_id");
                        TLog.log("courseId:" + courseId + " lanId:" + lanId);

                        Intent intent = new Intent(aty, TeacherAndCourseActivity.class);
                        intent.putExtra("courseId",courseId);
                        intent.putExtra("lanId",lanId);
                        startActivity(intent);
                    }
                });
                gridView.setAdapter(gridAdapter);
            }
        });
    }

    public void requestData() {
        // The answer goes to listHandler, which reads pageIndex when the answer arrives, not when
        // this call is made, to choose between replacing and appending.
        HttpApi.courseSystemList.search(getContext(), pageIndex, listHandler);
    }


    public void requestLive(){

        HttpApi.courseSystemList.liveCourseList(getContext(), AppContext.getUid(),0, new ApiJsonResponse() {

            @Override
            public void onApiSuccess(JSONArray jsonArray) {
                // Cleared first so a refresh or purchase event rebuilds the section instead of
                // stacking a second copy of the entries.
                liveContentView.removeAllViews();

                if(jsonArray.length() ==0){
                    liveTitleView.setVisibility(View.GONE);
                    liveContentView.setVisibility(View.GONE);
                }else{
                    liveTitleView.setVisibility(View.VISIBLE);
                    liveContentView.setVisibility(View.VISIBLE);
                    LayoutInflater layoutFlater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // At most the first two live courses are shown, however long the response is.
                    for(int i=0;i< jsonArray.length() && i<2;i++){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        LinearLayout view = (LinearLayout) layoutFlater.inflate(R.layout.live_view,null);
                        TextView timeTxt = (TextView) view.findViewById(R.id.txt_live_time);
                        ImageView imgView = (ImageView) view.findViewById(R.id.img_live_pic);
                        final JSONObject json = jsonArray.optJSONObject(i);
                        String url = json.optString("pic_url_1");
                        ImageLoader.getInstance().displayImage(url,imgView);
                        int live_state = json.optInt("live_state");

                        // live_state 1 shows the start time, 2 shows live now and 3 shows ended;
                        // any other value keeps the label as the layout defines it.
                        if(live_state ==1){
                            timeTxt.setBackgroundResource(R.drawable.otol_bl_state_unstart);
                            // Needs a start time of at least 16 characters. For text shaped
                            // yyyy-MM-dd HH:mm:ss, characters 5 to 15 give MM-dd HH:mm.
                            String startTime = json.optString("live_start_time").substring(5, 16);
                            timeTxt.setText(startTime+" 开播");
                        }else if(live_state == 2){
                            timeTxt.setBackgroundResource(R.drawable.otol_bl_state_in);
                            timeTxt.setText("直播中");
                        }else if(live_state == 3){
                            timeTxt.setBackgroundResource(R.drawable.otol_bl_state_unstart);
                            timeTxt.setText("直播结束");
                        }

                        String name = json.optString("course_name");
                        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
                        txtName.setText(name);
                        liveContentView.addView(view);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent;
                                // enrollment_state 1 opens the player directly; any other value,
                                // including a missing one, opens the detail screen first.
                                if(json.optInt("enrollment_state") ==1){
                                    intent = new Intent(aty,LivePlayerActivity.class);
                                }else{
                                    intent = new Intent(aty,LiveDetailActivity.class);
                                }
                                intent.putExtra("uid",json.optString("uid"));
                                intent.putExtra("name",json.optString("name"));
                                intent.putExtra("avatar",json.optString("profile_image_url"));
                                intent.putExtra("url",json.optString("detail_url"));
                                intent.putExtra("share_url",json.optString("share_url"));
                                intent.putExtra("enrollment_state",json.optString("enrollment_state"));//1有权限 其他没有权限
                                intent.putExtra("live_state",json.optString("live_state"));
                                intent.putExtra("course_no",json.optString("course_no"));
                                // An empty or non-numeric fee gives 0 instead of throwing in
                                // this listener.
                                intent.putExtra("course_fee",(float) json.optDouble("course_fee", 0));
                                intent.putExtra("discount_fee",(float) json.optDouble("discount_fee", 0));
                                intent.putExtra("shareImage",json.optString("pic_url_1"));
                                intent.putExtra("course_name",json.optString("course_name"));
                                intent.putExtra("roomId",json.optString("room_id"));
                                intent.putExtra("live_start_time",json.optString("live_start_time"));
                                intent.putExtra("live_end_time",json.optString("live_end_time"));
                                intent.putExtra("rtmp_ds_url",json.optString("rtmp_ds_url"));
                                // The playback list is passed as the JSON text of the array, or as
                                // an empty string when it is absent or has no entries.
                                JSONArray bkArray = json.optJSONArray("playback_urls");
                                String playback_url = "";
                                if(bkArray != null && bkArray.length() >0){
                                    playback_url = bkArray.toString();
                                }
                                intent.putExtra("playback_url",playback_url);
                                startActivity(intent);
                            }
                        });

                    }
                }
            }
        });

    }

    public void requestBanner() {
        HttpApi.courseSystemList.banner(getContext(), new ApiJsonResponse() {

            @Override
            public void onApiSuccess(JSONArray jsonArray) {
                // Stored so the click listener below resolves page positions against this same
                // response.
                bannerArray = jsonArray;

                List<String> images = new ArrayList<>();
                // A missing image_url adds an empty string, which the display options show as the
                // error image.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String imageUrl = object.optString("image_url");
                    images.add(imageUrl);
                }


                bannerView.setPages(
                        new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, images)
                        .setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                        //设置指示器的方向
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                bannerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        AppUtil.umengEvent("umeng_study_index_banner");
                        TLog.log("点击banner=" + position);
                        // If content is not valid JSON text, the constructor throws and the catch
                        // drops the click for every type, even type 1, which does not read
                        // content.
                        final JSONObject object = bannerArray.optJSONObject(position);
                        try {
                            int type = object.optInt("type");
                            JSONObject content = new JSONObject(object.optString("content"));
                            // Type 1 fills a course detail screen from the banner object itself.
                            // Type 2 opens a course list with theme_id taken from content's
                            // activity_id. Type 3 opens a teacher profile and type 4 a web page.
                            // Type 6 opens a web page only after login. Any other type does
                            // nothing.
                            if (type == 1) {
                                Intent intent = new Intent(aty, CourseDetailsActivity.class);
                                intent.putExtra("is_discount", object.optString("is_discount"));
                                intent.putExtra("course_fee", object.optString("course_fee"));
                                intent.putExtra("discount_fee", object.optString("discount_fee"));
                                intent.putExtra("url", object.optString("detail_url"));
                                intent.putExtra("courseNo", object.optString("course_no"));
                                intent.putExtra("uid", object.optString("uid"));
                                intent.putExtra("name", object.optString("name"));
                                intent.putExtra("avatar", object.optString("profile_image_url"));
                                intent.putExtra("shareImage",object.optString("pic_url_1"));
                                intent.putExtra("shareTitle",object.optString("course_name"));

                                intent.putExtra("lessonTime",object.optString("lesson_time"));
                                intent.putExtra("enrollmentCount",object.optString("enrollment_count"));
                                intent.putExtra("courseIntroduce", object.optString("introduce"));
                                intent.putExtra("pic_url_1", object.optString("pic_url_1"));
                                intent.putExtra("pic_url_2", object.optString("pic_url_2"));
                                intent.putExtra("pic_url_3", object.optString("pic_url_3"));
                                startActivity(intent);
                            } else if (type == 2) {
                                Intent intent = new Intent(aty, CourseActivity.class);
                                intent.putExtra("title", object.optString("title"));
                                SerializableRequestParams sp = new SerializableRequestParams();
                                RequestParams params = new RequestParams();
                                params.put("theme_id", content.optString("activity_id"));
                                sp.setParams(params);
                                intent.putExtra("params", sp);
                                startActivity(intent);
                            } else if (type == 3) {
                                Intent intent = new Intent(aty, TeacherProfileActivity.class);
                                intent.putExtra("uid", content.optString("teacher_id"));
                                intent.putExtra("name", content.optString("teacher_name"));
                                intent.putExtra("avatar", content.optString("profile_image_url"));
                                startActivity(intent);
                            } else if (type == 4) {
                                Intent intent = new Intent(aty, H5Activity.class);
                                intent.putExtra("url", content.optString("url"));
                                intent.putExtra("title", object.optString("title"));
                                startActivity(intent);

                            }else if (type == 6) {
                                String liveUrl = content.optString("url");
                                if (!AppContext.isLogin()) {
                                    Intent intentLogin = new Intent(aty, LoginActivity.class);
                                    startActivity(intentLogin);
                                } else {
                                    // The query is appended as is. For a url ending in /live and
                                    // uid 42, the page loads /live?from=android&uid=42.
                                    liveUrl = liveUrl + "?from=android&uid=" + AppContext.getUid();
                                    Intent intent = new Intent(aty, H5Activity.class);
                                    intent.putExtra("url", liveUrl);
                                    intent.putExtra("share_url", content.optString("share_url"));
                                    intent.putExtra("title", object.optString("title"));
                                    startActivity(intent);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 轮播图的图片 holder
     */
    public class NetworkImageHolderView implements Holder<String> {
        /**
         * Set by createView; UpdateUI writes into it, so createView must run first for each
         * holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // The 200 dp limit is converted to pixels for the current screen density.
            imageView.setMaxHeight((int) TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The placeholder is set first so the page does not keep showing an earlier picture
            // while the new one loads.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView, options);
        }
    }

    @Override
    public void loadMore() {
        // Raised before the request so listHandler sees a page above 0 and appends; on failure it
        // is lowered again.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        // Reloads banner, grid and live section. pageIndex goes back to 0 before requestData so
        // listHandler replaces the list and rewrites the cache.
        requestBanner();
        requestHead();
        requestLive();
        swRefreshLayout.setRefreshing(true);
        pageIndex = 0;
        requestData();
    }

    /**
     * Shared by every list request, first page and later pages alike; which branch runs depends
     * only on pageIndex when the answer comes back.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // swRefreshLayout is null once the binder's unbind has run. In that case an answer
            // arriving later only skips hiding the spinner.
            if (swRefreshLayout != null)
                swRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            TLog.log(strMsg);
            if(adapter.getCount() ==0){
                //请求失败没有数据
            }
            // A failed later page moves pageIndex back, so the next loadMore asks for the same
            // page: page 3 failing returns it to 2, and the next scroll requests 3 again. A failed
            // page 0 keeps whatever the list already shows.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }
        }

        @Override
        public void onApiSuccess(JSONArray jsonArray) {
            // When both the list and the answer are empty nothing changes. Otherwise page 0
            // replaces the list and cache, and later pages are appended.
            if(adapter.getCount() ==0&& jsonArray.length() ==0){
                //请求成功但是没有数据
            }else{
                if (pageIndex == 0) {
                    adapter.setDataSource(jsonArray);
                    adapter.notifyDataSetChanged();

                    //更新缓存表
                    new Delete().from(ClassModel.class).where("page = ?", pageIndex).execute();

                    ClassModel model = new ClassModel();
                    model.page = pageIndex;
                    model.data = jsonArray.toString();
                    model.save();
                } else {
                    if(jsonArray.length() ==0){
                        //滑到底部
                    }
                    // An empty later page appends nothing but still ends the loading state.
                    adapter.addDataSource(jsonArray);
                    listView.onLoadComplete();
                }
            }
        }
    };

    @OnClick(R.id.title_bar_search)
    public void onSearch() {
        Intent intent = new Intent(aty, MainSearchActivity.class);
        startActivity(intent);
    }

    DisplayImageOptions options;


    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        bannerView.startTurning(5000);
    }

    //停止翻页
    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopTurning();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Estimates pixels scrolled from the first visible child alone: its height times the first
     * visible position, minus its top offset. For example, position 2, height 300 and top -50 give
     * 2 * 300 + 50 = 650. Rows above are counted at this child's height, and an empty list gives
     * 0.
     */
    public int getScrollY() {
        int scrollY = 0;
        View child = listView.getChildAt(0);
        if (child != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = child.getTop();
            scrollY = -top + firstVisiblePosition * child.getHeight();
        }
        return scrollY;
    }

    /**
     * Named by EventBus convention so delivery happens on the main thread, where the live views
     * can be rebuilt after a live course purchase.
     */
    public void onEventMainThread(BuyLiveCourseEvent event) {
        TLog.log("购买了直播课程刷新数据");
        requestLive();
    }
}
