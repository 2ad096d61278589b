/*
 * Shows a paged list of teachers from the server and mirrors each received page into the local
 * TeacherModel table, so cached rows can be shown while the first page loads. Every list request
 * shares one RequestParams, paramsList. The filter popup's sort boxes, gender boxes and course
 * tags change keys in paramsList and restart at page 0. Scrolling to the bottom or a load-more
 * callback asks for the next page. A generation counter, raised on every page-0 request, makes
 * requestDataNew drop replies to older requests before listHandler sees them. One MediaPlayer
 * plays a single teacher's voice clip at a time, and index records which row it belongs to.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.TeacherModel;
import com.tallelio.db.UserModel;
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.umeng.analytics.MobclickAgent;
import com.wefika.flowlayout.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the popup's seven checkboxes and as the list view's load-more
 * callback.
 */
public class MainTeacherActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;

    @Bind(R.id.listView)
    LoadMoreListView listView;

    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    /**
     * Made visible while the filter popup is open; a tap on it dismisses the popup and hides it
     * again.
     */
    @Bind(R.id.tier)
    View tier;

    /**
     * Hidden while the list is being dragged or flung and shown again when scrolling stops or a
     * page arrives.
     */
    @Bind(R.id.btn_match)
    TextView btnMatch;

    private LayoutInflater mInflater;
    private FrameLayout topBarCenterLayout;
    ImageView filterView;

    /**
     * Created once in initPopuptWindow, so every listener that dismisses it relies on that call
     * having run first.
     */
    PopupWindow popupWindow;
    /**
     * Page sent with the next list request; 0 restarts the list, and any higher value appends to
     * it.
     */
    int pageIndex;
    /**
     * Shared by all list requests: filter keys stay set across requests until a filter changes
     * them, and page is rewritten before each request.
     */
    RequestParams paramsList = new RequestParams();


    /**
     * The single player for all rows' voice clips; starting a new clip resets it, and onDestroy
     * releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * lastItem and totalItem are written by onScroll; when they are equal, the last row is on
     * screen.
     */
    private int lastItem;
    private int totalItem;
    /**
     * Position of the row whose voice was most recently toggled; the player callbacks use it to
     * update that row's flag.
     */
    int index;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_teacher;
    }

    @Override
    public void initView() {
        View container = findViewById(R.id.container);
        initActionBar(container, "");

        mediaPlayer = new MediaPlayer();

        // Must run before requestType, because the course-type reply adds its tags to container,
        // which this call creates. It also creates the popup that the listeners below dismiss.
        initPopuptWindow();

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This inflated view goes into the title bar's centre slot, and a tap on that slot opens
        // the search screen.
        View view = mInflater.inflate(R.layout.filter_layout, null);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        filterView = (ImageView) container.findViewById(R.id.title_bar_right_imageview);
        filterView.setImageResource(R.mipmap.filter_icon);
        filterView.setVisibility(View.VISIBLE);

        topBarCenterLayout = (FrameLayout) container.findViewById(R.id.title_bar_center_layout);
        // The popup is opened together with tier, so tapping tier closes both of them.
        tier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
            }
        });
        topBarCenterLayout.addView(view);
        topBarCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTeacherActivity.this, TeacherSearchActivity.class);
                startActivity(intent);
            }
        });

        requestType();

        // Order type 1 matches the value the default sort box sends. page starts at 0, and each
        // page asks for 30 rows.
        paramsList.put("order_type", "1");
        paramsList.put("page", pageIndex);
        paramsList.put("pre_page_count", 30);

        // umeng event
        MobclickAgent.onEvent(aty, "umeng_teacher_find_index");
        AppUtil.umengEvent(aty, "umeng_teacher_find_index");

        swRefreshLayout.setColorSchemeResources(R.color.lightblue);
        // Pull-to-refresh stays off until cached rows exist or a page arrives successfully.
        swRefreshLayout.setEnabled(false);
        adapter = new TeacherListAdapter(aty);
        adapter.setOnTeacherItemClickListener(getOnTeacherItemClickListener());
        listView.setAdapter(adapter);
        // listHandler removes this listener when a later page comes back empty and sets it again
        // on every page-0 reply.
        listView.setLoadMoreListen(this);

        // A tap on the error layout repeats the request with the current page and filters.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestDataNew();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                mediaPlayer.stop();

                // The row position indexes the adapter's data directly. The chosen teacher's
                // fields are passed as extras, and the voice clip is stopped first.
                TeacherModel data = (TeacherModel) adapter.getDataSource().get(position);

                Intent intent = new Intent(view.getContext(), TeacherInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", data.uid);
                bundle.putString("name", data.name);
                bundle.putString("voice_url", data.voice_url);
                bundle.putString("avatar", data.profile_image_url);
                bundle.putString("courses", data.courses);
                bundle.putString("language_name", data.language_name);
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The match button is visible only while the list is idle, so it does not cover
                // rows during a drag or fling.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        TLog.log("SCROLL_STATE_IDLE");
                        btnMatch.setVisibility(View.VISIBLE);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        TLog.log("SCROLL_STATE_TOUCH_SCROLL");
                        btnMatch.setVisibility(View.GONE);
                        break;
                    case SCROLL_STATE_FLING:
                        btnMatch.setVisibility(View.GONE);
                        TLog.log("SCROLL_STATE_FLING");
                        break;
                    default:
                        break;
                }

                // 上拉加载更多
                if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE && !listView.isLoading) {
                    // Setting isLoading here blocks a second load-more while the flag stays set.
                    // For example, with 30 rows loaded, a first visible index of 22 and 8 rows
                    // shown, lastItem = 30 = totalItem, so page 1 is requested once scrolling
                    // stops.
                    listView.isLoading = true;
                    listView.footer.setVisibility(View.VISIBLE);
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts include every row the list view reports, so lastItem equals totalItem
                // exactly when the final row is visible.
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });


        // Shows the cached rows at once if there are any; onResume fetches the first page, and the
        // error layout stays in place until a reply arrives.
        List<TeacherModel> list = new Select().from(TeacherModel.class).execute();

        // An empty cache leaves refresh disabled and the error layout in its initial state until
        // listHandler gets a reply.
        if (list.size() > 0) {
            swRefreshLayout.setEnabled(true);
            mErrorLayout.setErrorType(4);
            adapter.setDataSource(list);
        }


        // A refresh goes back to page 0, which starts a new generation and discards any replies
        // still pending.
        swRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swRefreshLayout.setRefreshing(true);
                pageIndex = 0;
                paramsList.put("page", pageIndex);
                requestDataNew();
            }
        });
    }

    /**
     * Raised by each page-0 request; a reply is handled only if it carries the current value.
     */
    int listGeneration;
    /**
     * Page of the reply being handled. It is set just before listHandler is called, and
     * listHandler reads it to decide between replacing and appending.
     */
    int replyPage;

    /**
     * Captures the page and generation when the request is sent. For example, if page 2 is in
     * flight under generation 3 and the user picks a sort, generation becomes 4. The page-2 reply
     * then fails the check and is not appended to the new list, and its onFinish does not stop the
     * refresh spinner. Requests for later pages keep the current generation, so they are all
     * handled.
     */
    public void requestDataNew() {
        final int page = pageIndex;
        if (page == 0) listGeneration++;
        final int generation = listGeneration;
        HttpApi.teacher.list(aty, page, paramsList, new ApiJsonResponse() {
            @Override
            public void onFinish() {
                if (generation == listGeneration) listHandler.onFinish();
            }

            @Override
            public void onApiFailure(int code, String msg) {
                if (generation != listGeneration) return;
                replyPage = page;
                listHandler.onApiFailure(code, msg);
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                if (generation != listGeneration) return;
                replyPage = page;
                listHandler.onApiSuccess(response);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_teacher_search, menu);
        return true;
    }


    /**
     * courseName holds the text of the tag last clicked; course_name holds the most recently
     * parsed tag name.
     */
    private String courseName;
    private String course_name;

    /**
     * Handles the course-type reply by adding one checkable tag per course to the popup's
     * FlowLayout. listBox keeps every tag so that a click can leave only the matching ones
     * checked.
     */
    private final ApiJsonResponse thandler = new ApiJsonResponse() {
        ArrayList<CheckBox> listBox = new ArrayList<CheckBox>();

        @Override
        public void onApiFailure(int code, String msg) {
            super.onApiFailure(code, msg);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // One LayoutParams instance with 10-pixel margins is shared by every tag.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);

            super.onApiSuccess(response);
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.optJSONObject(i);
                // optString gives an empty string when an entry has no course_name, and that empty
                // text still becomes a tag.
                course_name = obj.optString("course_name");

                final CheckBox btn = (CheckBox) LayoutInflater.from(aty).inflate(R.layout.view_tag, null);
                btn.setLayoutParams(params);
                btn.setText(course_name);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a checked tag leaves it checked, because setChecked(true)
                        // follows the box's own toggle. The course_name key is replaced here and
                        // never removed, and the list restarts at page 0.
                        courseName = btn.getText().toString();
                        btn.setChecked(true);
                        pageIndex = 0;
                        paramsList.put("page", pageIndex);
                        paramsList.put("course_name", courseName);

                        requestDataNew();
                        popupWindow.dismiss();
                        tier.setVisibility(View.GONE);

                        // Tags are matched by text, so tags that share a name are checked
                        // together.
                        for (int i = 0; i < listBox.size(); i++) {
                            CheckBox cbox = listBox.get(i);
                            if (cbox.getText().toString().equals(courseName)) {
                                cbox.setChecked(true);
                            } else {
                                cbox.setChecked(false);
                            }
                        }
                    }
                });
                listBox.add(btn);
                btn.setLayoutParams(params);
                container.addView(btn);
            }
        }
    };

    /**
     * FlowLayout in the popup that receives the course tags; it is assigned in initPopuptWindow.
     */
    FlowLayout container;

    // 课程筛选
    public void requestType() {
        // If no user row matches, the course types are requested without a language.
        UserModel userModel = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();

        String learn_language = null;
        if (userModel != null) {
            learn_language = userModel.learn_language_id;
        }

        if (learn_language != null) {
            HttpApi.teacher.type(MainTeacherActivity.this, learn_language, thandler);
        } else {
            HttpApi.teacher.type(MainTeacherActivity.this, thandler);
        }
    }


    private CheckBox tvDefault;
    private CheckBox moods;
    private CheckBox evaluate;
    private CheckBox priceOne;
    private CheckBox priceTwo;
    private CheckBox man;
    private CheckBox woman;
    private SlidingMenu menu;

    /**
     * Sort values sent as order_type are default 1, moods 2, evaluate 3, price_one 4 and price_two
     * 5. gender is 1 for man and 2 for woman.
     */
    private int order_type;
    private int gender;

    /**
     * Each sort box acts like a radio button: when its click leaves it checked, the other four are
     * cleared. Its order_type is sent whether it ends up checked or unchecked. Every case restarts
     * at page 0 and closes the popup and tier.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_default:

                // isChecked already reflects the toggle caused by this click.
                if (tvDefault.isChecked()) {
                    moods.setChecked(false);
                    evaluate.setChecked(false);
                    priceOne.setChecked(false);
                    priceTwo.setChecked(false);
                }
                pageIndex = 0;
                paramsList.put("page", pageIndex);
                order_type = 1;
                paramsList.put("order_type", order_type);

                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            case R.id.text_view_moods:
                if (moods.isChecked()) {
                    tvDefault.setChecked(false);
                    evaluate.setChecked(false);
                    priceOne.setChecked(false);
                    priceTwo.setChecked(false);
                }
                pageIndex = 0;
                paramsList.put("page", pageIndex);
                order_type = 2;
                paramsList.put("order_type", order_type);
                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            case R.id.text_view_evaluate:

                if (evaluate.isChecked()) {
                    tvDefault.setChecked(false);
                    moods.setChecked(false);
                    priceOne.setChecked(false);
                    priceTwo.setChecked(false);
                }
                pageIndex = 0;
                paramsList.put("page", pageIndex);
                order_type = 3;

                paramsList.put("order_type", order_type);
                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            case R.id.text_view_price_one:

                if (priceOne.isChecked()) {
                    tvDefault.setChecked(false);
                    moods.setChecked(false);
                    evaluate.setChecked(false);
                    priceTwo.setChecked(false);
                }

                pageIndex = 0;
                paramsList.put("page", pageIndex);
                order_type = 4;
                paramsList.put("order_type", order_type);
                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            case R.id.text_view_price_two:

                if (priceTwo.isChecked()) {
                    tvDefault.setChecked(false);
                    moods.setChecked(false);
                    evaluate.setChecked(false);
                    priceOne.setChecked(false);
                }
                pageIndex = 0;
                paramsList.put("page", pageIndex);
                order_type = 5;
                paramsList.put("order_type", order_type);
                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            case R.id.text_view_man:

                // Gender acts as a pair of its own, independent of sorting, and is sent as 1 for
                // man and 2 for woman. Unchecking a box removes the gender key.
                if (man.isChecked()) {
                    woman.setChecked(false);
                }

                pageIndex = 0;
                paramsList.put("page", pageIndex);
                gender = 1;
                if (man.isChecked()) {
                    paramsList.put("gender", gender);
                } else {
                    paramsList.remove("gender");
                }
                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            case R.id.text_view_woman:

                if (woman.isChecked()) {
                    man.setChecked(false);
                }

                pageIndex = 0;
                paramsList.put("page", pageIndex);
                gender = 2;
                if (woman.isChecked()) {
                    paramsList.put("gender", gender);
                } else {
                    paramsList.remove("gender");
                }
                requestDataNew();
                popupWindow.dismiss();
                tier.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the filter popup against the right edge and shows tier beneath it, so the popup can be
     * closed from outside.
     */
    @Override
    public void rightButton(View v) {
        super.rightButton(v);
        popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
        tier.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The search item is consumed without further action; all other items go to the
            // superclass.
            case R.id.menu_search:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Users who are not logged in are sent to the login screen instead of the match screen.
     */
    @OnClick(R.id.btn_match)
    public void onMatch() {
        if (!AppContext.isLogin()) {
            AppContext.showToast("请先登录");
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(aty, TeacherMatchActivity.class);
            startActivity(intent);
        }
    }

    TeacherListAdapter adapter;
    /**
     * Shared by every list request. requestDataNew filters out stale replies and sets replyPage
     * before calling it.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {
            // The null check covers replies that arrive after the bound views have been cleared.
            if (swRefreshLayout != null)
                swRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // The error layout replaces the list only when no rows are shown, so a failed refresh
            // leaves cached or earlier rows visible.
            if (adapter.getDataSource().size() == 0) {
                mErrorLayout.setErrorType(1);
            }
            // A failed later page moves pageIndex back so the next load-more asks for the same
            // page again. For example, if replyPage 3 fails, pageIndex becomes 2, and loadMore
            // raises it back to 3.
            if (replyPage > 0 && listView != null) {
                pageIndex = replyPage - 1;
                paramsList.put("page", pageIndex);
                listView.onLoadComplete();
            }
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // When swRefreshLayout is null, the views are unbound and the reply is ignored.
            if (swRefreshLayout != null) {
                swRefreshLayout.setEnabled(true);
                btnMatch.setVisibility(View.VISIBLE);
                List<TeacherModel> list = new ArrayList();
                ActiveAndroid.beginTransaction();

                try {
                    // Page 0 clears the cache; later pages are added to it, in one transaction.
                    if (replyPage == 0) new Delete().from(TeacherModel.class).execute();

                    for (int i = 0; i < response.length(); i++) {
                        TeacherModel model = new TeacherModel();
                        model.setIsShow(false);

                        JSONObject json = response.optJSONObject(i);
                        // Each row is filled from its JSON object, saved to the table and
                        // collected for the adapter.
                        model.set(json);
                        model.save();
                        list.add(model);
                    }
                    // Once this runs, endTransaction commits the saved rows even if the list
                    // update below throws. An exception before this point rolls them back.
                    ActiveAndroid.setTransactionSuccessful();

                    // Page 0 replaces the list and turns load-more on again. Later pages are
                    // appended, and an empty later page turns off load-more by removing its listener.
                    if (replyPage == 0) {
                        listView.setLoadMoreListen(MainTeacherActivity.this);
                        adapter.setDataSource(list);
                        adapter.notifyDataSetChanged();
                        mErrorLayout.setErrorType(4);
                    } else {
                        listView.onLoadComplete();
                        if (response.length() == 0) {
                            listView.setDividerHeight(0);
                            if (listView.getLoadMoreListen() != null) {
                                listView.setLoadMoreListen(null);
                                showToast("没有更多数据");
                            }
                        } else {
                            adapter.addDataSource(list);
                            mErrorLayout.setErrorType(4);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the block threw, so the transaction always ends and the
                    // error layout always ends up in the same state.
                    mErrorLayout.setErrorType(4);
                    ActiveAndroid.endTransaction();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    int refreshIndex = 0;
    @Override
    public void loadMore() {
        pageIndex++;
        paramsList.put("page", pageIndex);
        requestDataNew();
    }

    @Override
    protected void onResume() {
        super.onResume();

        pageIndex = 0;
        paramsList.put("page", pageIndex);
        requestDataNew();
    }

    protected void initPopuptWindow() {
        // The popup is the screen width minus 56 dp wide and fills the height.
        int width = (int) (TDevice.getScreenWidth() - TDevice.dpToPixel(56));

        LayoutInflater layoutInflater = getLayoutInflater();
        View popupWindow_view = layoutInflater.inflate(R.layout.filter_menu_layout, null, false);

        container = (FlowLayout) popupWindow_view.findViewById(R.id.fy_tags_three);

        tvDefault = (CheckBox) popupWindow_view.findViewById(R.id.text_view_default);
        moods = (CheckBox) popupWindow_view.findViewById(R.id.text_view_moods);
        evaluate = (CheckBox) popupWindow_view.findViewById(R.id.text_view_evaluate);
        priceOne = (CheckBox) popupWindow_view.findViewById(R.id.text_view_price_one);
        priceTwo = (CheckBox) popupWindow_view.findViewById(R.id.text_view_price_two);
        man = (CheckBox) popupWindow_view.findViewById(R.id.text_view_man);
        woman = (CheckBox) popupWindow_view.findViewById(R.id.text_view_woman);

        tvDefault.setOnClickListener(this);
        moods.setOnClickListener(this);
        evaluate.setOnClickListener(this);
        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        man.setOnClickListener(this);
        woman.setOnClickListener(this);

        // The last argument makes the popup non-focusable; tier, the title bar and the touch
        // listener below provide the ways to close it.
        popupWindow = new PopupWindow(popupWindow_view, width, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setAnimationStyle(R.style.AnimationFade);


        // 触摸弹窗内容时关闭弹窗
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Toggles the voice clip of the row whose sound control was tapped. If another row was
     * playing, its clip stops first. For example, tapping row 2 while row 5 plays stops the
     * player, clears row 5's flag and prepares row 2's clip. Tapping row 2 again while it plays
     * stops it and clears its flag.
     */
    private OnTeacherItemClickListener getOnTeacherItemClickListener() {
        return new OnTeacherItemClickListener() {
            @Override
            public void onIsShow(View view, int position) {
                TLog.log("positon" + position + " index" + index);


                if (position != index) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        // The bounds check covers a list that has been replaced by a shorter page
                        // 0 since index was set.
                        if (index < adapter.getDataSource().size()) {
                            TeacherModel model = (TeacherModel) adapter.getItem(index);
                            model.isShow = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                index = position;

                final TeacherModel modler = (TeacherModel) adapter.getItem(position);

                // Flips the row's flag and icon before deciding whether to stop or start playback.
                setShowAndHiden(modler, view);

                // The player is still playing here only when the same row was tapped again,
                // because a different row's clip was stopped above.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    TeacherModel model = (TeacherModel) adapter.getItem(index);
                    model.isShow = false;
                    adapter.notifyDataSetChanged();
                } else {
                    try {
                        // reset lets the player take a new data source whatever its previous state
                        // was. Playback then starts from onPrepared, which also marks the row at
                        // index as shown.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(modler.voice_url);

                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();

                                TeacherModel model = (TeacherModel) adapter.getItem(index);
                                model.isShow = true;
                                adapter.notifyDataSetChanged();
                            }
                        });

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                TLog.log("播放完成：" + index);
                                // The check guards against a list that has changed length while
                                // the clip played.
                                if (index < adapter.getDataSource().size()) {
                                    TeacherModel model = (TeacherModel) adapter.getItem(index);
                                    model.isShow = false;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Flips the model's isShow flag and swaps the sound icon in the given row view between two
     * images.
     */
    public void setShowAndHiden(TeacherModel model, View v) {
        if (model.isIsShow()) {
            model.setIsShow(false);
            ((ImageView) (v.findViewById(R.id.sound_imageView))).setImageResource(R.mipmap.c_sound);
        } else {
            model.setIsShow(true);
            ((ImageView) (v.findViewById(R.id.sound_imageView))).setImageResource(R.mipmap.s_sound);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Adds onIsShow, which receives the tapped row's view and position, to the adapter's listener
     * type; initView registers it with the adapter.
     */
    public interface OnTeacherItemClickListener extends TeacherListAdapter.OnTeacherItemClickListener {
        void onIsShow(View view, int position);
    }
}
