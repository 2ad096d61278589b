/*
 * Pages through the pictures given in extra url, one ImageView per page, created by an inline
 * adapter and loaded by Universal Image Loader. A page listener keeps the position label in step,
 * and tapping any picture closes the screen. With no pictures the screen closes at once.
 */
package com.tallelio.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;

/**
 * Picture viewer: shows the pictures of extra "url" (String[], web addresses or local paths) one
 * per page, starting at extra "index"; swipe between them, tap to close.
 */
public class ImageBowerActivity extends BaseActivity {

    private String[] urls;
    private ViewPager pager;
    private TextView indexView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_bower;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void initView() {
        urls = getIntent().getStringArrayExtra("url");
        // Guards against both a missing extra and an empty array, so the adapter and label below
        // always have at least one picture.
        if (urls == null || urls.length == 0) {
            finish();
            return;
        }
        pager = (ViewPager) findViewById(R.id.image_pager);
        indexView = (TextView) findViewById(R.id.image_index);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                String url = urls[position];
                // Local paths start with a slash and are turned into file-scheme URIs so the
                // loader reads them from disk; web addresses pass through unchanged.
                if (url != null && url.startsWith("/")) {
                    url = ImageDownloader.Scheme.FILE.wrap(url);
                }
                ImageLoader.getInstance().displayImage(url, image);
                // The page must be added to the container and returned; isViewFromObject then
                // matches it by identity.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamped into range, e.g. index 7 with 3 pictures opens page 2, and -1 opens page 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), urls.length - 1));
        pager.setCurrentItem(index);
        // Set directly because the pager reports no selection when the start page is already
        // current, as with index 0.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shown 1-based, e.g. position 0 of 3 pictures reads "1/3".
        indexView.setText((position + 1) + "/" + urls.length);
    }
}
