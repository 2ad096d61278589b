/*
 * Shows two pages of MyCourseFragment, created with "0" and "1", in a ViewPager under a two-button
 * radio tab bar with a sliding indicator line. The radio group and the pager drive each other:
 * checking a button moves the pager, and selecting a page checks the matching button. Both paths
 * recolor the two tab labels. The indicator is half the screen wide, and its left margin follows
 * the pager's scroll position.
 */
package com.tallelio.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.fragment.MyCourseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程
 */
public class MyCourseActivity extends BaseActivity {

    @Bind(R.id.RadioGroup)
    RadioGroup mRadioGroup;
    @Bind(R.id.btn_tab1)
    RadioButton tab1View;
    @Bind(R.id.btn_tab2)
    RadioButton tab2View;
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.ImageView)
    ImageView mTabLine;

    /**
     * Screen width in pixels, measured once in initViews; onPageScrolled uses it to place the
     * indicator.
     */
    private int screenWidth;

    private TabAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_course;
    }

    @Override
    protected void initView() {
        super.initView();
        // initViews runs before initEvent so that the pager already has its adapter and
        // screenWidth is set before any listener can fire.
        initViews();
        initEvent();
    }

    private void initViews() {
        initActionBar("我的课程");

        //获取分辨率
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // There are two tabs, so the indicator is half the screen wide; a 1080 px screen gives 540
        // px.
        lp.width = screenWidth / 2;
        mTabLine.setLayoutParams(lp);

        // Page order must match tab order (page 0 for btn_tab1, page 1 for btn_tab2), because both
        // listeners map ids and positions this way.
        mFragments.add(MyCourseFragment.newInstance("0"));
        mFragments.add(MyCourseFragment.newInstance("1"));

        mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mAdapter);

    }

    private void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 单选按钮组的监听事件
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two tab buttons are ignored.
                switch (checkedId) {
                    case R.id.btn_tab1:
                        viewPager.setCurrentItem(0); // 单选按钮被选中，也让相应的页卡被选中
                        tab1View.setTextColor(aty.getResources().getColor(R.color.color2));
                        tab2View.setTextColor(aty.getResources().getColor(R.color.color14));
                        break;
                    case R.id.btn_tab2:
                        viewPager.setCurrentItem(1); // 单选按钮被选中，也让相应的页卡被选中
                        tab1View.setTextColor(aty.getResources().getColor(R.color.color14));
                        tab2View.setTextColor(aty.getResources().getColor(R.color.color2));
                        break;
                    default:
                        break;
                }
            }
        });

        viewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // 获取控件的位置信息
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
            // The margin is (position + offset) times half the width. On a 1080 px screen,
            // position 0 with offset 0.5 gives 270 px, and page 1 at rest gives 540 px, the right
            // half.
            lp.leftMargin = (int) ((position + positionOffset) * screenWidth / 2);
            mTabLine.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // If the button was not already checked, setChecked fires the group listener,
                    // which sets the current item to the page already shown, so the two listeners
                    // do not loop.
                    tab1View.setChecked(true);
                    tab1View.setTextColor(aty.getResources().getColor(R.color.color2));
                    tab2View.setTextColor(aty.getResources().getColor(R.color.color14));
                    break;
                case 1:
                    tab2View.setChecked(true);
                    tab2View.setTextColor(aty.getResources().getColor(R.color.color2));
                    tab1View.setTextColor(aty.getResources().getColor(R.color.color14));
                    break;
                default:
                    break;
            }
        }

    }

}
