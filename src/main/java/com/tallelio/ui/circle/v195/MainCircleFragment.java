/*
 * Shows circle posts as swipeable tabs: an "all" tab first, then one tab per theme stored locally
 * for the current user. Each resume rebuilds the tab bar and the page list from the local theme
 * table. The theme request started in initView replaces that table with the server's list, and it
 * fills the tabs only if the bar still holds the single "all" tab. The tab bar and ViewPager stay
 * in step through the shared pager field. index carries a marker from the more button to the next
 * onResume.
 */
package com.tallelio.ui.circle.v195;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.db.CircleThemeModel;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.circle.CircleThemeUtils;
import com.tallelio.ui.circle.EditCircleCategoryActivity;
import com.tallelio.ui.circle.adapter.CircleTabAdapter;
import com.tallelio.ui.circle.fragment.CircleTabFragment;
import com.tallelio.ui.widget.scrollTabBar.ScrollTabBar;
import com.tallelio.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子
 */
public class MainCircleFragment extends BaseFragment {
    @Bind(R.id.tab_scroll)
    ViewPager viewPager;
    @Bind(R.id.tabbar)
    ScrollTabBar scrollTabBar;
    @Bind(R.id.btn_circle_publish)
    View btnCirclePublish;
    CircleTabAdapter circleTabAdapter;
    /**
     * The adapter receives this same list object, so its order must match the tabs: page 0 is the
     * "all" page, then one page per theme.
     */
    ArrayList<CircleTabFragment> fragmentList = new ArrayList<>();
    DisplayImageOptions options;
    /**
     * Set to a nonempty marker when the category editor is opened. onResume passes it to the
     * adapter once and then clears it.
     */
    String index = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_circle_v195;
    }

    @Override
    protected void initView(View rootView) {
        AppUtil.umengEvent(aty, "umeng_follow_index");
        AppUtil.umengEvent(aty, "umeng_follow_new");
        // Loading, failure and empty-URI states all show the same placeholder, and images are
        // cached in memory and on disk at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        btnCirclePublish.setVisibility(View.VISIBLE);
        btnCirclePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a HomeActivity here, or this cast fails. It switches
                // to its first tab before the login screen opens.
                if (!AppContext.isLogin()) {
                    ((HomeActivity) getActivity()).setCurrentTab(0);
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(aty, NewCirclePublishActivity.class);
                    startActivity(intent);
                }
            }
        });
        circleTabAdapter = new CircleTabAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(circleTabAdapter);
        viewPager.setCurrentItem(0);

        scrollTabBar.setScrollTabBarListener(getScrollTabBarListener());

        requestData();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled also fires during a drag, so the tab highlight and pager follow
                // the page at the left edge while scrolling.
                scrollTabBar.selectedTab(position);
                pager = position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptying the list first stops pages from being added twice when the fragment resumes
        // again, for example after the category editor closes.
        fragmentList.clear();
        fragmentList.add(CircleTabFragment.getInstance(""));
        scrollTabBar.removeTab();
        List<CircleThemeModel> list = CircleThemeUtils.getExistsTheme(AppContext.getUid());
        // For themes A and B this yields the tabs all, A, B and the pages "", idA, idB, so tab i
        // and page i refer to the same theme.
        scrollTabBar.addTab("全部");
        for (int i = 0; i < list.size(); i++) {
            scrollTabBar.addTab(list.get(i).theme_name);
            fragmentList.add(CircleTabFragment.getInstance(list.get(i).theme_id));
        }
        scrollTabBar.updateView();
        // Restores the position last reached by swiping or by a tab tap.
        viewPager.setCurrentItem(pager);
        circleTabAdapter.setFragments(fragmentList, index);
        // Clearing index means only the resume right after the editor closes passes the marker.
        index = "";
    }

    public void requestData() {
        HttpApi.circle.themeList(getContext(), listHandler);
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onFinish() {
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // The delete and the inserts run in one transaction, so if anything throws,
            // endTransaction runs without success being set and the old themes are kept.
            ActiveAndroid.beginTransaction();
            try {
                new Delete().from(CircleThemeModel.class).execute();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject object = response.optJSONObject(i);
                    CircleThemeModel item = new CircleThemeModel();
                    item.theme_id = object.optString("theme_id");
                    item.theme_name = object.optString("theme_name");
                    item.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            // A tab count of one is what onResume leaves when no themes were stored. In that case
            // the freshly saved themes are appended to the pages and tabs in matching order.
            if (scrollTabBar.getTabCount() == 1) {
                List<CircleThemeModel> list = CircleThemeUtils.getExistsTheme(AppContext.getUid());
                for (int i = 0; i < list.size(); i++) {
                    fragmentList.add(CircleTabFragment.getInstance(list.get(i).theme_id));
                    scrollTabBar.addTab(list.get(i).theme_name);
                }
                circleTabAdapter.setFragments(fragmentList, index);
            }
        }

        @Override
        public void onApiFailure(int code, String msg) {

        }
    };

    public ScrollTabBar.ScrollTabBarListener getScrollTabBarListener() {
        return new ScrollTabBar.ScrollTabBarListener() {
            @Override
            public void onSelectTab(ScrollTabBar tabBar, View tabView, int position) {

            }

            @Override
            public void addTab(ScrollTabBar tabBar, View tabView) {

            }

            @Override
            public void removeTab(ScrollTabBar tabBar, View tabView) {

            }

            @Override
            public void onCLickMore(ScrollTabBar tabBar, View view) {
                // Records that the editor was opened, so the next onResume hands this marker to
                // the adapter with the rebuilt pages.
                index = "sd";
                Intent intent = new Intent(getContext(), EditCircleCategoryActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSelectViewPager(int pos) {
                // Tab taps move the pager and store the position so that onResume can restore it.
                viewPager.setCurrentItem(pos);
                pager = pos;
            }
        };
    }

    /**
     * Starts at 0, the "all" page, and is updated by both swipes and tab taps.
     */
    int pager = 0;
}
