/*
 * Shows two LiveListFragment pages in a ViewPager, one built with "1" and one with "2", switched
 * by a RadioGroup of tabs with a sliding indicator line. Checking a radio button moves the pager
 * to that button's child index. While scrolling, the page listener slides the line under the tabs.
 * On selection it recolors every tab, highlights and checks the selected one, and stops any
 * playing sound. Tabs and pages are matched by index, so the group's children must be radio
 * buttons in the same order as the fragments.
 */
package com.tallelio.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.fragment.LiveListFragment;
import com.tallelio.ui.widget.SoundMessageView;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseActivity{
    private TabAdapter mAdapter;
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.tabGroup)
    RadioGroup tabGroup;
    @Bind(R.id.tab_line)
    View tabLine;
    LiveListFragment liveFragment;
    LiveListFragment playbackFragment;
    /**
     * Page order is tab order: index 0 is the fragment made with "1", index 1 the one made with
     * "2".
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_list;
    }

    @Override
    protected void initView() {
        liveFragment =  LiveListFragment.newInstance("1");
        playbackFragment =  LiveListFragment.newInstance("2");
        mFragments.add(liveFragment);
        mFragments.add(playbackFragment);
        mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mAdapter);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btnSel = (RadioButton) group.findViewById(checkedId);
                // The checked button's position among the group's children is used as the page
                // index.
                int index = group.indexOfChild(btnSel);
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }


    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLine
                    .getLayoutParams();
            lp.leftMargin = (int) ((position + positionOffset) * tabLine.getWidth());
            tabLine.setLayoutParams(lp);

        }

        @Override
        public void onPageSelected(int position) {
            TLog.log("onPageSelected======");
            SoundMessageView.stopCurrentSound();
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                RadioButton btn = (RadioButton) tabGroup.getChildAt(i);
                btn.setTextColor(AppContext.resources().getColor(R.color.color1));
            }

            RadioButton btnSel = (RadioButton) tabGroup.getChildAt(position);
            btnSel.setTextColor(AppContext.resources().getColor(R.color.color2));
            // Checking the button keeps the tabs in step with swipes. This fires the group's
            // listener, which asks the pager for the page it is already on.
            btnSel.setChecked(true);

        }
    }
}
