/*
 * Builds the home tab from four child fragments in a ViewPager and a RadioGroup of tabs created in
 * code, keeping the two in step through select. Pull to refresh is routed through a
 * ScrollableHelper: the swipe starts only when the current page reports that it is at its top,
 * pullToRefresh goes to that page, and the page calls refreshComplete when it is done. Every page
 * must implement ScrollableHelper.ScrollableContainer and the first must be a HomeOneFragment, or
 * the casts in select fail.
 */
package com.tallelio.ui.home.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseFragment;
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.widget.scrollablelayout.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: four pages of courses under a row of page titles, with pull to refresh reloading
 * the page shown.
 */
public class MainHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The number of titles must equal the number of pages, because the loop makes one tab per
     * title and tab i stands for page i.
     */
    private static final String[] TITLES = {"精选", "推荐", "热门", "官方课"};

    private final ScrollableHelper helper = new ScrollableHelper();
    private final List<Fragment> pages = new ArrayList<>();
    private RadioGroup tabs;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    protected void initView(View rootView) {
        tabs = (RadioGroup) rootView.findViewById(R.id.home_tabs);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_refresh);
        pager = (ViewPager) rootView.findViewById(R.id.home_pager);

        pages.add(HomeOneFragment.newInstance());
        pages.add(HomeTwoFragment.newInstance());
        pages.add(HomeThreeFragment.newInstance());
        pages.add(HomeFourFragment.newInstance());
        for (int i = 0; i < TITLES.length; i++) {
            RadioButton tab = new RadioButton(aty);
            // Ids run from 1 to 4, so a tab id minus 1 is its page index; for example, tab id 3
            // goes with page 2, "热门".
            tab.setId(i + 1);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setButtonDrawable(null);
            tab.setTextColor(getResources().getColorStateList(R.color.home_tab_text));
            // A width of 0 with weight 1 makes the four tabs share the row equally.
            tabs.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // All four pages stay alive: the first one keeps its player and its event subscription.
        pager.setOffscreenPageLimit(pages.size() - 1);
        pager.setAdapter(new TabAdapter(getChildFragmentManager(), pages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab tap moves the pager, and the resulting onPageSelected calls select; its
                // tabs.check on the id already checked returns at once in RadioGroup, which ends
                // the loop.
                pager.setCurrentItem(checkedId - 1);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.lightblue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return !helper.isTop();
            }
        });
        // Sets up the state for page 0, because the pager does not report a selection for its
        // first page.
        select(0);
    }

    private void select(int position) {
        // Leaving page 0 pauses its player; coming back does not start it again here.
        if (position != 0) {
            ((HomeOneFragment) pages.get(0)).setPausePlay();
        }
        // CourseSystemListRequest sends the teaching range of page two or of page three by it.
        AppContext.PAGERINDEX = position == 1 ? "two" : "";
        // From here on, canChildScrollUp and onRefresh act on this page.
        helper.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) pages.get(position));
        tabs.check(position + 1);
    }

    @Override
    public void onRefresh() {
        helper.getCurrentScrollableContainer().pullToRefresh();
    }

    /**
     * The page shown has its answer: stop the refresh indicator.
     */
    public void refreshComplete() {
        // The layout is null until initView has run, so an early call does nothing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
