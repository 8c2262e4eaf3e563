/*
 * Serves a fixed list of views as ViewPager pages, adding and removing them from the container as
 * the pager asks. The view object itself is the page key.
 */
package com.velravo.lrls.activity5.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager given as ready-made views. The list is read live, so after changing it the
 * caller only calls notifyDataSetChanged.
 */
public class MyPageAdapter extends PagerAdapter {
    private List<View> viewList;

    public MyPageAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view can have only one parent, so a page still attached elsewhere is detached first;
        // adding it again without this would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Views no longer in the list report POSITION_NONE so the pager removes them; the rest
        // report their current index, so pages that moved are placed again.
        int index = viewList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
