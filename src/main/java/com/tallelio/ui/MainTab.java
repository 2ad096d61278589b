package com.tallelio.ui;

import com.tallelio.R;
import com.tallelio.ui.home.fragment.MainHomeFragment;

/**
 * The tabs of the home screen, in order: title, icon and the fragment each one shows. Tab 1 must
 * be the circle ("圈子"), whose red point HomeActivity keeps.
 */
public enum MainTab {
    HOME(R.string.main_tab_home, R.drawable.tab_icon_home, MainHomeFragment.class);

    private final int resName;
    private final int resIcon;
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
