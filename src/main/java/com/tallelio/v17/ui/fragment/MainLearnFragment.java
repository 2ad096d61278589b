/*
 * Shows the learning home screen: a course list whose header holds an auto-turning banner, a
 * category grid and two shortcut cards, plus a floating match button and a title bar that turns
 * opaque once the list scrolls. initView builds the header and adapters and fills the list from a
 * stored page-0 copy if one exists. It then starts three requests: the paged course list, the
 * banner and the category grid. Pull-to-refresh reruns all three with pageIndex reset to 0, and
 * load-more advances pageIndex. Both course-list paths share listHandler, which replaces the list
 * and the stored copy for page 0 and appends for later pages.
 */
package com.tallelio.v17.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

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
import com.tallelio.db.LearningMaterialModel;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.TeacherMatchActivity;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.v17.ui.activity.CourseActivity;
import com.tallelio.v17.ui.activity.CourseDetailsActivity;
import com.tallelio.v17.ui.activity.CustomCourseActivity;
import com.tallelio.v17.ui.activity.H5Activity;
import com.tallelio.v17.ui.activity.MainSearchActivity;
import com.tallelio.v17.ui.activity.TeacherAndCourseActivity;
import com.tallelio.v17.ui.activity.TeacherProfileActivity;
import com.tallelio.v17.ui.adapter.CourseAdapter;
import com.tallelio.v17.ui.adapter.GridAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainLearnFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    /**
     * These bound views are set by the ViewBinder in bind and nulled in unbind, so they are only
     * usable between those two calls.
     */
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
     * These header views are found inside header_learn in initView, because the header is inflated
     * on its own and added to the list rather than bound.
     */
    GridView gridView;
    CourseAdapter adapter;
    ConvenientBanner bannerView;
    /**
     * This is the zero-based course page last requested. listHandler reads it to choose between
     * replacing and appending, so it must be set before requestData is called.
     */
    int pageIndex;
    /**
     * These image options are shared by every banner holder; they are built in initView before the
     * banner request starts.
     */
    DisplayImageOptions options;
    /**
     * This holds the latest banner response so a click position can be mapped back to the full
     * item, including its type and content.
     */
    JSONArray bannerArray;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_learn;
    }

    @Override
    protected void initView(View rootView) {
        // Memory and disk caching are on, and the same error image shows while loading, on failure
        // and for an empty uri.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        // The header is inflated with a null parent and added to the list, so it scrolls with the
        // courses and takes the first list position.
        View headerView = LayoutInflater.from(aty).inflate(R.layout.header_learn, null);
        bannerView = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        gridView = (GridView) headerView.findViewById(R.id.gridview);
        listView.addHeaderView(headerView);


        headerView.findViewById(R.id.card_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.umengEvent("umeng_study_index_otherlan");
                LangHelper.getInstance().getLanguageId();
                Intent intent = new Intent(aty, TeacherAndCourseActivity.class);
                intent.putExtra("is_other_language", "1");
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.card_sale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.umengEvent("umeng_study_index_salf");
                // The language id is read at click time, so a language change made after initView
                // is still picked up here.
                String lanId = LangHelper.getInstance().getLanguageId();
                Intent intent = new Intent(aty, CustomCourseActivity.class);
                intent.putExtra("title", "限时特价");
                intent.putExtra("is_discount", "1");
                intent.putExtra("lanId", lanId);
                startActivity(intent);
            }
        });

        listView.setLoadMoreListen(this);
        swRefreshLayout.setOnRefreshListener(this);
        adapter = new CourseAdapter(aty);
        listView.setAdapter(adapter);
        // The position indexes CourseAdapter's JSON data source directly, and missing keys become
        // empty strings because optString is used throughout.
        adapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
               AppUtil.umengEvent("umeng_study_index_like");
                JSONObject json = adapter.getDataSource().optJSONObject(position);
                String url = json.optString("detail_url");
                String courseNo = json.optString("course_no");
                String uid = json.optString("uid");
                String name = json.optString("name");
                String avatar = json.optString("profile_image_url");
                Intent intent = new Intent(aty, CourseDetailsActivity.class);
                intent.putExtra("course_fee", json.optString("course_fee"));
                intent.putExtra("discount_fee", json.optString("discount_fee"));
                intent.putExtra("url", url);
                intent.putExtra("courseNo", courseNo);
                intent.putExtra("uid", uid);
                intent.putExtra("name", name);
                intent.putExtra("avatar", avatar);
                intent.putExtra("shareImage",json.optString("pic_url_1"));
                startActivity(intent);
            }
        });

        From from = new Select().from(ClassModel.class).where("page = 0");
        LearningMaterialModel model = (LearningMaterialModel) from.executeSingle();
        // The stored first page lets the list show content before the network answers; with no
        // stored row or empty data, the list stays empty until requestData succeeds.
        if (model != null && model.getData().length() > 0) {
            adapter.setDataSource(model.getData());
            adapter.notifyDataSetChanged();
        }


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The event is forwarded to LoadMoreListView's own scroll callbacks so its
                // handling still runs under this listener.
                listView.onScrollStateChanged(view, scrollState);
                // The match button hides while the user drags or flings and comes back only when
                // scrolling stops.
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
                // Any offset above 0 makes the title bar white and shows its divider line; at
                // exactly 0 the bar is transparent and the line is hidden. For example, the first
                // row at position 0 with top -30 gives 30, so the bar is white.
                if (getScrollY() > 0) {
                    titleBar.setBackgroundColor(Color.WHITE);
                    barLineView.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setBackgroundColor(Color.TRANSPARENT);
                    barLineView.setVisibility(View.GONE);
                }
            }
        });

        // The three requests are independent and may finish in any order; each one updates only
        // its own view: the list, the banner or the grid.
        requestData();
        requestBanner();
        requestHead();
    }

    @OnClick(R.id.btn_match)
    public void onMatch() {

        // Login is checked first and then whether a lesson is running; only a logged-in user with
        // no lesson in progress reaches TeacherMatchActivity.
        if (!AppContext.isLogin()) {
            AppContext.showToast("请先登录");
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            if (!AppContext.getInstance().isLessonning()) {

                Intent intent = new Intent(aty, TeacherMatchActivity.class);
                startActivity(intent);
            } else {
                showToast("您正在上课中，请下课后使用此功能");
            }
        }


    }

    public void requestHead() {
        // lanId is final, so the grid's click listener sends the language that was active when the
        // request was made, not the current one.
        final String lanId = LangHelper.getInstance().getLanguageId();
        TLog.log("language_id====" + lanId);
        HttpApi.course.courseList(getContext(), lanId, "1", new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                TLog.log(msg);
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                // A new GridAdapter is built on each success, so a refresh replaces the grid
                // contents instead of adding to them.
                final GridAdapter gridAdapter = new GridAdapter(aty);
                gridAdapter.setDataSource(response);
                gridAdapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        AppUtil.umengEvent("umeng_study_index_category");
                        // The second event name carries the one-based tile number; for example,
                        // position 0 logs umeng_study_index_category_1.
                        AppUtil.umengEvent("umeng_study_index_category_" + (position + 1));
                        String courseId = gridAdapter.getDataSource().optJSONObject(position).optString("course_id");
                        TLog.log("courseId:" + courseId + " lanId:" + lanId);

                        Intent intent = new Intent(aty, TeacherAndCourseActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("lanId", lanId);
                        startActivity(intent);
                    }
                });

                gridView.setAdapter(gridAdapter);


            }
        });
    }

    public void requestData() {
        // pageIndex is read when the request is sent, and the shared listHandler reads it again on
        // response to decide where the rows go.
        HttpApi.courseSystemList.search(getContext(), pageIndex, listHandler);
    }

    public void requestBanner() {

        HttpApi.courseSystemList.banner(getContext(), new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONArray response) {

                // The response is stored before the pages are set, so click positions index the
                // same array the pages were built from.
                bannerArray = response;

                List<String> list = new ArrayList<>();
                // Each item becomes one page, in response order, showing its image_url.
                for (int i = 0; i < response.length(); i++) {
                    String url = response.optJSONObject(i).optString("image_url");

                    list.add(url);

                }


                bannerView.setPages(
                        new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, list)
                        //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                        .setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                            //设置指示器的方向
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);


                bannerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        AppUtil.umengEvent("umeng_study_index_banner");
                        TLog.log("点击banner=" + position);
                        // The content field is itself a JSON string and is parsed again. A value
                        // that is not a JSON object throws, the catch below handles it, and the
                        // tap then does nothing.
                        JSONObject json = bannerArray.optJSONObject(position);

                        try {
                            int type = json.optInt("type");
                            JSONObject contentJson = new JSONObject(json.optString("content"));

                            // type selects the target: 1 opens course details, 2 a course list for
                            // a theme, 3 a teacher profile, 4 a web page and 6 a web page for
                            // logged-in users; any other value is ignored.
                            if (type == 1) {
                                Intent intent = new Intent(aty, CourseDetailsActivity.class);
                                intent.putExtra("course_fee", contentJson.optString("course_fee"));
                                intent.putExtra("discount_fee", contentJson.optString("discount_fee"));
                                intent.putExtra("url", contentJson.optString("course_detail_url"));
                                intent.putExtra("courseNo", contentJson.optString("course_no"));
                                intent.putExtra("uid", contentJson.optString("teacher_id"));
                                intent.putExtra("name", contentJson.optString("teacher_name"));
                                intent.putExtra("avatar", contentJson.optString("profile_iamge_url"));
                                intent.putExtra("shareImage", contentJson.optString("share_image_url"));
                                startActivity(intent);


                            } else if (type == 2) {
                                Intent intent = new Intent(aty, CourseActivity.class);
                                intent.putExtra("title", json.optString("title"));
                                // activity_id is passed to CourseActivity as the theme_id request
                                // parameter, wrapped in SerializableRequestParams under the params
                                // extra.
                                SerializableRequestParams sp = new SerializableRequestParams();
                                RequestParams params = new RequestParams();
                                params.put("theme_id", contentJson.optString("activity_id"));
                                sp.setParams(params);
                                intent.putExtra("params", sp);
                                startActivity(intent);


                            } else if (type == 3) {
                                Intent intent = new Intent(aty, TeacherProfileActivity.class);
                                intent.putExtra("uid", contentJson.optString("teacher_id"));
                                intent.putExtra("name", contentJson.optString("teacher_name"));
                                intent.putExtra("avatar", contentJson.optString("profile_image_url"));
                                startActivity(intent);
                            }else if (type == 4) {
                                Intent intent = new Intent(aty, H5Activity.class);
                                intent.putExtra("url", contentJson.optString("url"));
                                intent.putExtra("title", json.optString("title"));


                                startActivity(intent);


                            }else if (type == 6) {
                                String url = contentJson.optString("url");
                                // A logged-out user is sent to login, and this code does not open
                                // the page afterwards.
                                if (!AppContext.isLogin()) {
                                    Intent intent = new Intent(aty,LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    // The logged-in user's uid and the from marker are appended to
                                    // the url as query parameters before the page opens.
                                    url = url + "?from=android&uid=" + AppContext.getUid();

                                    Intent intent = new Intent(aty, H5Activity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("share_url", contentJson.optString("share_url"));
                                    intent.putExtra("title", json.optString("title"));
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

    @Override
    public void loadMore() {
        // The page is advanced before the request. A failed request rolls it back, so the next
        // load-more retries that page.
        pageIndex = pageIndex + 1;
        // The request reads the already-advanced pageIndex, so listHandler treats its answer as a
        // page to append.
        requestData();
    }

    @Override
    public void onRefresh() {
        requestBanner();
        requestHead();
        // Refresh shows the spinner itself, and listHandler.onFinish hides it again.
        swRefreshLayout.setRefreshing(true);
        // Resetting the page to 0 makes listHandler replace both the list and the stored copy
        // instead of appending.
        pageIndex = 0;
        requestData();
    }

    /**
     * One handler serves every course-list request, so its branches depend on pageIndex when the
     * response arrives, not when the request was sent.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // This runs for every list response, including load-more ones, so it also clears a
            // running refresh spinner.
            swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // Only a load-more page is rolled back; when the first page fails, pageIndex stays at
            // 0 and the list keeps what it already showed.
            if (pageIndex > 0) {
                pageIndex = pageIndex - 1;
                listView.onLoadComplete();
            }

            if (adapter.getCount() == 0) {

            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // An empty answer while the list is still empty returns before either branch below, so
            // nothing is shown or stored.
            if (adapter.getCount() == 0 && response.length() == 0) {
                return;
            }

            if (pageIndex == 0) {
                adapter.setDataSource(response);
                adapter.notifyDataSetChanged();
                // The old rows for page 0 are deleted before the new copy is saved; initView reads
                // that copy on the next start.
                new Delete().from(ClassModel.class).where("page = ?", pageIndex).execute();
                LearningMaterialModel model = new LearningMaterialModel();
                model.page = pageIndex;
                model.data = response.toString();
                model.save();
            } else {
                if (response.length() == 0) {

                }
                // Later pages are appended to the current rows, and onLoadComplete tells the list
                // that the requested page has arrived.
                adapter.addDataSource(response);
                listView.onLoadComplete();
            }
        }
    };


    @OnClick(R.id.title_bar_search)
    public void onSearch() {
        Intent intent = new Intent(aty, MainSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Banner auto-turning runs only while the fragment is resumed, turning every 5000 ms;
        // onPause stops it.
        super.onResume();
        //开始自动翻页
        bannerView.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        bannerView.stopTurning();
    }

    // Approximate scroll offset of the list, assuming rows of equal height
    public int getScrollY() {
        // For example, with first visible position 2, row height 100 and top -40, the result is 40
        // + 200 = 240. With no child on screen the result is 0, which keeps the title bar
        // transparent.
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
     * Each banner page gets one holder: createView builds the page's ImageView, and UpdateUI loads
     * that page's url into it using the fragment's shared options.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // The height is capped at 200 dp converted to device pixels, and FIT_XY stretches the
            // image to fill the view.
            imageView.setMaxHeight((int) TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The error image is set first so a reused page does not keep showing the previous
            // picture while the new one loads.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView, options);
        }
    }


}
