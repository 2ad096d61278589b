/*
 * Feeds a grid with one picture cell per URL in the list it is given. getView builds a full-width,
 * 80dp-tall ImageView only when no recycled view is handed in, then always asks the Universal
 * Image Loader singleton to load that position's URL into it with the shared options. The list is
 * kept as passed, so the grid picks up the caller's later changes to it after
 * notifyDataSetChanged.
 */
package com.tallelio.ui.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.R;
import com.tallelio.util.TDevice;

import java.util.ArrayList;

/**
 * The pictures of a circle topic, one square cell each, for the detail screen's grid.
 */
public class CircleDetailGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> urls;
    /**
     * One options object serves every cell: the same placeholder shows while loading, on failure
     * and for an empty URL, and RGB_565 stores two bytes per pixel instead of four.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.load_img_error)
            .showImageOnFail(R.mipmap.load_img_error)
            .showImageForEmptyUri(R.mipmap.load_img_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public CircleDetailGridViewAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the size, crop and padding it was built with, so only the picture
        // is set again; the loader points the reused view at the new URL.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) TDevice.dpToPixel(80);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            // The detail screen sizes the grid by measuring cells unconstrained.
            imageView.setMinimumHeight(size);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Padding of 2dp on every side leaves 4dp between neighbouring pictures.
            int gap = (int) TDevice.dpToPixel(2);
            imageView.setPadding(gap, gap, gap, gap);
        }
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
        return imageView;
    }
}
