/*
 * Supplies CircleTabFragment pages to a ViewPager from a list the caller owns. setFragments swaps
 * the list, records a marker string and notifies. getItemPosition then reports every page as
 * removed when the marker is non-empty, so the pager drops its fragments and requests them again.
 * When the marker is empty, it reports every page as unchanged.
 */
package com.tallelio.ui.circle.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.tallelio.ui.circle.fragment.CircleTabFragment;

import java.util.ArrayList;
import java.util.List;

public class CircleTabAdapter extends FragmentStatePagerAdapter {

    private List<CircleTabFragment> fragmentList;

    String index;
    FragmentManager fm;

    public CircleTabAdapter(FragmentManager fm){

        super(fm);

    }

    public CircleTabAdapter(FragmentManager fm, List<CircleTabFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.fm = fm;

    }

    /**
     * Replaces the list without notifying, so the pager sees the new pages only after a later
     * notifyDataSetChanged.
     */
    public void setDate(List<CircleTabFragment> fragmentList){

        this.fragmentList = fragmentList;

    }

    @Override
    public Fragment getItem(int position) {

        return fragmentList.get(position);
    }

    @Override
    public int getCount() {

        return fragmentList.size();
    }

    public void setFragments(ArrayList<CircleTabFragment> arrayList, String count){

        fragmentList = arrayList;
        index = count;
        notifyDataSetChanged();

    }

    @Override
    public int getItemPosition(Object object) {

        return index.equals("") ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
    }
}
