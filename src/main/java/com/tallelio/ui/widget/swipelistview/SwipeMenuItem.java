/*
 * A plain holder for one button's look, read once when a row builds its button, so changes made
 * afterwards do not reach a row already built. Defaults are white title text at 16 sp, no title,
 * no icon, no background and width 0.
 */
package com.tallelio.ui.widget.swipelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a title and/or icon on a background, width in pixels, title size in
 * sp.
 */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    /**
     * Shown above the title text.
     */
    private Drawable icon;
    private Drawable background;
    private int titleColor = Color.WHITE;
    private int titleSize = 16;
    /**
     * Pixels; 0 or less makes the row use 90 dp instead.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
