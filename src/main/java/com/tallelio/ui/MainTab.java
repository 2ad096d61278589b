/*
 * Lists the home screen tabs with the string resource for each title, the drawable for each icon
 * and the fragment class each tab opens. Declaration order fixes each tab's ordinal, so reordering
 * the constants moves the tabs and changes which one sits at index 1.
 */
package com.tallelio.ui;

import com.tallelio.R;
import com.tallelio.ui.circle.v195.MainCircleFragment;
import com.tallelio.ui.fragment.MainLearnFragment;
import com.tallelio.ui.fragment.MainMeFragment;
import com.tallelio.ui.fragment.MainMessageFragment;
import com.tallelio.ui.fragment.TranslateFragment;
import com.tallelio.ui.home.fragment.MainHomeFragment;

/**
 * The tabs of the home screen, in order: title, icon and the fragment each one shows. Tab 1 must
 * be the circle ("圈子"), whose red point HomeActivity keeps.
 */
public enum MainTab {
    HOME(R.string.main_tab_home, R.drawable.tab_icon_home, MainHomeFragment.class),
    CIRCLE(R.string.main_tab_circle, R.drawable.tab_icon_circle, MainCircleFragment.class),
    LEARN(R.string.main_tab_learn, R.drawable.tab_icon_learn, MainLearnFragment.class),
    TRANSLATE(R.string.main_tab_translate, R.drawable.tab_icon_translate, TranslateFragment.class),
    MESSAGE(R.string.main_tab_message, R.drawable.tab_icon_message, MainMessageFragment.class),
    ME(R.string.main_tab_me, R.drawable.tab_icon_me, MainMeFragment.class);

    private final int resName;
    private final int resIcon;
    /**
     * The fragment's class, not an instance; the fragment itself is created from it when the tab
     * is built.
     */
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
