/*
 * Shows an order screen with two pages, a lesson fragment and a translation fragment, held in a
 * ViewPager and mirrored by two radio buttons. initView builds the fragment list and adapter, then
 * registers the page listener. A click on a button moves the pager, and a swipe checks the
 * matching button. Either way, the selected button gets color2 and the other gets color1.
 * Selecting page 0 calls stopSound on the translation fragment.
 */
package com.tallelio.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.fragment.OrderLessonFragment;
import com.tallelio.ui.fragment.OrderTranslationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:订单页面
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.RadioButton_one)
    RadioButton mRadio01;
    @Bind(R.id.RadioButton_two)
    RadioButton mRadio02;
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    private TabAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept as a field so that the page listener can reach the same instance that sits at index 1
     * of mFragments.
     */
    OrderTranslationFragment translationFragment;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        super.initView();
        initViews();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        // Each case sets the checked state and colours itself as well as moving the pager. If the
        // page actually changes, ViewPager also calls onPageSelected, which applies the same
        // styling again.
        switch (v.getId()) {
            case R.id.RadioButton_one:
                viewPager.setCurrentItem(0);
                mRadio01.setChecked(true);
                mRadio02.setChecked(false);
                mRadio01.setTextColor(getResources().getColor(R.color.color2));
                mRadio02.setTextColor(getResources().getColor(R.color.color1));
                break;
            case R.id.RadioButton_two:
                mRadio01.setChecked(false);
                mRadio02.setChecked(true);
                viewPager.setCurrentItem(1);
                mRadio02.setTextColor(getResources().getColor(R.color.color2));
                mRadio01.setTextColor(getResources().getColor(R.color.color1));
                break;

            default:
                break;
        }

    }

    private void initViews() {
        initActionBar("订单");
        mRadio01.setOnClickListener(this);
        mRadio02.setOnClickListener(this);
         translationFragment= new OrderTranslationFragment();
        // The order of adding fixes the page indices: the lesson fragment is page 0 and the
        // translation fragment is page 1. These match the cases in onClick and onPageSelected.
        mFragments.add(new OrderLessonFragment());
        mFragments.add(translationFragment);
        mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mAdapter);
    }

    private void initEvent() {
        viewPager.setOnPageChangeListener(new TabOnPageChangeListener());
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Only indices 0 and 1 occur, because mFragments holds exactly two fragments.
            switch (i) {
                case 0:
                    // This runs every time page 0 is selected, even if no sound is playing.
                    translationFragment.stopSound();
                    // Unlike onClick, this leaves the other button's checked state unchanged.
                    mRadio01.setChecked(true);
                    mRadio01.setTextColor(getResources().getColor(R.color.color2));
                    mRadio02.setTextColor(getResources().getColor(R.color.color1));
                    break;
                case 1:
                    mRadio02.setChecked(true);
                    mRadio02.setTextColor(getResources().getColor(R.color.color2));
                    mRadio01.setTextColor(getResources().getColor(R.color.color1));
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int i) {
        }

    }

}
