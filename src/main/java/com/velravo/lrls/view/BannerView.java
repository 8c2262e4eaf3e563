/*
 * Shows the URLs given to setData as swipeable full-size pictures over a row of dots, and moves to
 * the next page every four seconds. The adapter fakes an endless loop: with n > 1 pictures it
 * reports n * ROUNDS pages and maps each page to picture position % n, and setData jumps to the
 * middle so both directions have room. Page changes pass from onPageSelected through select, which
 * drops repeats, into onItemSelected, which subclasses extend. Every post of autoScroll is
 * preceded by removing it, so at most one move is ever pending.
 */
package com.velravo.lrls.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging picture banner: a ViewPager over the image URLs given to setData, with one dot per
 * picture at the bottom. With more than one picture the pages repeat ROUNDS times (page position
 * modulo the picture count) and move on by one every few seconds while nobody drags them.
 * A tap reports the picture's index to the OnBannerItemClickListener.
 */
public class BannerView extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onClick(int position);
    }

    /**
     * Milliseconds between automatic moves, and also the quiet time after a drag settles before
     * they resume.
     */
    private static final long AUTO_SCROLL_DELAY = 4000;
    /** Times the pictures repeat; the pager starts in the middle, as ViewPager walks every page between two positions. */
    private static final int ROUNDS = 1000;

    public ViewPager vpBanner;
    private final LinearLayout dotLayout;
    private final List<String> dataList = new ArrayList<>();
    private OnBannerItemClickListener onBannerItemClickListener;
    /**
     * -1 means no picture index has been reported yet, so the next select always reaches
     * onItemSelected.
     */
    private int selected = -1;

    /**
     * Advances one page and re-posts itself; with zero or one picture it neither moves nor
     * re-posts, so the loop stops until something posts it again.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (dataList.size() > 1) {
                vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);
                removeCallbacks(this);
                postDelayed(this, AUTO_SCROLL_DELAY);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vpBanner = new ViewPager(context);
        vpBanner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Example: 4 pictures give 4000 pages; a single picture gives exactly 1 page, so
                // it neither loops nor swipes; an empty list gives 0 and no page is built.
                return dataList.size() > 1 ? dataList.size() * ROUNDS : dataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Positions span the whole fake range, so with 3 pictures page 1502 shows picture
                // 1502 % 3 = 2.
                View page = createPage(position % dataList.size());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so pages
                // built for old URLs or titles do not linger.
                return POSITION_NONE;
            }
        });
        vpBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the modulo from dividing by zero when the list is empty.
                if (dataList.size() > 0) {
                    select(position % dataList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state change, including the start of a drag, cancels the pending move, so
                // the pager never advances under a finger; the timer restarts only once the pager
                // is idle.
                removeCallbacks(autoScroll);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    postDelayed(autoScroll, AUTO_SCROLL_DELAY);
                }
            }
        });
        addView(vpBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(8);
        addView(dotLayout, dotParams);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public List<String> getDataList() {
        return dataList;
    }

    /** Appends the picture URLs to the banner's list and shows the list from its first picture. */
    public void setData(List<String> data) {
        // Adds to the existing list rather than replacing it; BannerBackgroundView clears the list
        // first to replace the pictures.
        dataList.addAll(data);
        dotLayout.removeAllViews();
        // The size check in the loop condition leaves the dot row empty for zero or one picture.
        for (int i = 0; dataList.size() > 1 && i < dataList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            dotLayout.addView(new View(getContext()), params);
        }
        // Reset so that select(0) below colours the fresh dots even when picture 0 was already
        // selected.
        selected = -1;
        vpBanner.getAdapter().notifyDataSetChanged();
        // Jumps without animation to page n * 500, which is picture 0; for example, 3 pictures
        // land on page 1500, with 1500 pages to spare in either direction.
        vpBanner.setCurrentItem(dataList.size() > 1 ? dataList.size() * (ROUNDS / 2) : 0, false);
        if (dataList.size() > 0) {
            select(0);
        }
        // Restarts the full delay, so the first automatic move comes four seconds after new data.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, AUTO_SCROLL_DELAY);
    }

    /** Builds the page for picture index position. */
    protected View createPage(final int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide fetches the URL asynchronously into the view.
        Glide.with(getContext()).load(dataList.get(position)).into(imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBannerItemClickListener != null) {
                    // Reports the picture index, not the pager position, because createPage
                    // receives position % n.
                    onBannerItemClickListener.onClick(position);
                }
            }
        });
        return imageView;
    }

    private void select(int position) {
        // Different pager pages map to the same index, so only real changes pass through.
        if (position != selected) {
            selected = position;
            onItemSelected(position);
        }
    }

    /** Called once each time another picture index becomes the current page. */
    protected void onItemSelected(int position) {
        // Builds a new oval for each dot: the selected one opaque white, the others white at alpha
        // 0x80.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            dotLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer when the view returns to a window, since detaching cancelled it.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, AUTO_SCROLL_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before detaching, so the runnable does not keep re-posting itself for a view
        // that is off screen.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel; at density 1.5, dp(3) is 4.5 + 0.5, which truncates to 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
