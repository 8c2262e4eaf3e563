/*
 * Feeds a ViewPager with count pages, each a new ImageView built in instantiateItem, added to the
 * container and removed again in destroyItem. The view itself is the page key, so isViewFromObject
 * only compares identity. Images repeat from the four-entry PAGES table when count is larger than
 * the table.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velravo.lrls.R;

/**
 * Pages of the feature guide: one full-size image per page, count pages in all.
 */
public class GuidePageAdapter extends PagerAdapter {

    private static final int[] PAGES = {R.drawable.guide_page_one, R.drawable.guide_page_two,
            R.drawable.guide_page_three, R.drawable.guide_page_four};

    private Context context;
    private int count;

    public GuidePageAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The modulo keeps any position inside the table: with count 6, position 5 gives 5 % 4 =
        // 1, the second image.
        page.setImageResource(PAGES[position % PAGES.length]);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
