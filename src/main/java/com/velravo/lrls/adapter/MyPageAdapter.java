package com.velravo.lrls.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager given as a list of fragments. The list is read live: after changing it (or
 * giving a new one with setData) the pager shows the fragments the list holds now.
 */
public class MyPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public MyPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    public void setData(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    /** One id per fragment, so a fragment put in place of another at a position is shown. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragmentList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
