/*
 * Shows two pages, comments and then likes, in a ViewPager driven by a RadioGroup of tabs with a
 * sliding underline. Checking a tab moves the pager to that button's child index. Selecting a page
 * recolours every tab, highlights and checks the matching one, so the two controls stay in step.
 * While the pager scrolls, the underline's left margin follows the scroll position.
 */
package com.tallelio.ui.circle;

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
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.circle.fragment.CircleCommentFragment;
import com.tallelio.ui.circle.fragment.CircleLikeFragment;
import com.tallelio.ui.widget.SoundMessageView;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class CircleNoticeActivity extends BaseActivity {

    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.tabGroup)
    RadioGroup tabGroup;
    @Bind(R.id.tab_line)
    View tabLine;


    private TabAdapter mAdapter;
    /**
     * The order of this list is the page order, and it must match the order of the RadioButtons in
     * tabGroup.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_notice;
    }

    @Override
    protected void initView() {

        mFragments.add(CircleCommentFragment.newInstance());
        mFragments.add(CircleLikeFragment.newInstance());
        mAdapter = new TabAdapter(this.getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mAdapter);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btnSel = (RadioButton) group.findViewById(checkedId);
                // The button's index among the group's children is used as the page index. For
                // this to work, tabGroup may hold only RadioButtons, one per fragment.
                int index = group.indexOfChild(btnSel);
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLine.getLayoutParams();
            // The margin is the position plus the fractional offset, times the line's own width.
            // For example, position 0 at offset 0.5 with a 200px line gives a margin of 100px.
            // tabLine's parent must be a FrameLayout for the cast above.
            lp.leftMargin = (int) ((position + positionOffset) * tabLine.getWidth());
            tabLine.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            TLog.log("onPageSelected======");
            // Any playing sound is stopped on a page change before the tabs are recoloured.
            SoundMessageView.stopCurrentSound();
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                RadioButton btn = (RadioButton) tabGroup.getChildAt(i);
                btn.setTextColor(AppContext.resources().getColor(R.color.color1));
            }
            RadioButton btnSel = (RadioButton) tabGroup.getChildAt(position);
            btnSel.setTextColor(AppContext.resources().getColor(R.color.color2));
            // Checking the button here keeps the tab state in step after a swipe, not only after a
            // tap.
            btnSel.setChecked(true);
        }
    }

}
