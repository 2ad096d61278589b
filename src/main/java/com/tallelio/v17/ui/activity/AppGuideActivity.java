/*
 * Shows a three-page image guide. initView builds one ImageView per mipmap id, and a PagerAdapter
 * adds and removes those same views as the pager needs them while the CircleIndicator follows the
 * pager. Tapping the last page stores is_first_app as false and opens HomeActivity.
 */
package com.tallelio.v17.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;

import me.relex.circleindicator.CircleIndicator;

public class AppGuideActivity extends BaseActivity {
    @Bind(R.id.viewpager)
    ViewPager viewPager;

    /**
     * One view per entry of imgIdArray at the same index; the adapter hands out these instances
     * and never creates new ones.
     */
    private ImageView[] mImageViews;
    private int[] imgIdArray;

    @Bind(R.id.indicator)
    CircleIndicator indicator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_guide;
    }

    @Override
    protected void initView() {
        //载入图片资源ID
        imgIdArray = new int[] { R.mipmap.app_guid1, R.mipmap.app_guid2, R.mipmap.app_guid3 };

        //将图片装载到数组中
        mImageViews = new ImageView[imgIdArray.length];
        // Each image is set as the view's background, so it is stretched to the view's bounds
        // rather than scaled as a source image.
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            imageView.setBackgroundResource(imgIdArray[i]);
        }

        //设置Adapter
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            //viewpager中的组件数量
            public int getCount() {
                if (mImageViews != null) {
                    return mImageViews.length;
                }

                return 0;
            }

            @Override
            //滑动切换的时被调用
            @SuppressWarnings("deprecation")
            public Object instantiateItem(View container, final int position) {
                ((ViewPager) container).addView(mImageViews[position], 0);

                // Only the last page, index 2 with three images, gets the listener that leaves the
                // guide.
                if (position == mImageViews.length - 1) {
                    mImageViews[position].setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppContext.set("is_first_app", false);

                            Intent intent = new Intent(aty, HomeActivity.class);
                            startActivity(intent);
                        }
                    });
                }

                // The page view itself is returned as the page key, which is why isViewFromObject
                // compares by identity.
                return mImageViews[position];
            }

            @Override
            //判断是否由对象生成界面
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            //销毁Item
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(mImageViews[position]);
            }

        });
        // The indicator is attached after setAdapter, so it can take its dot count, three, from
        // the adapter.
        viewPager.setCurrentItem(0);
        indicator.setViewPager(viewPager);
    }
}
