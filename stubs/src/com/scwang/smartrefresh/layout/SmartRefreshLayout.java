// Stand-in for the SmartRefreshLayout library's layout: a FrameLayout around the content.
// Pulling down while the content is at its top refreshes (OnRefreshListener); pulling up at its
// end, or scrolling the content to its end (auto load-more), loads more (OnLoadMoreListener).
// finishRefresh/finishLoadMore end the state, optionally after a delay in ms.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean pureScrollMode;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private final int triggerDistance;
    private final ClassicsFooter footer;
    private float downY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int dragging;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkAutoLoadMore();
        }
    };

    private final RecyclerView.OnScrollListener listWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                checkAutoLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        footer = new ClassicsFooter(context);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        enableAutoLoadMore = enable;
    }

    public void setEnableLoadMoreWhenContentNotFull(boolean enable) {
        enableLoadMoreWhenContentNotFull = enable;
    }

    /** Pure scroll mode only bounces: no refresh and no load-more. */
    public void setEnablePureScrollMode(boolean enable) {
        // In this stub the mode also stops all dragging, because dragDirection returns 0 while it
        // is on, so the content never follows the finger. In the library, pure scroll mode still
        // lets the content be pulled past its ends and spring back.
        pureScrollMode = enable;
    }

    // The following tune how the library animates the drag; this stand-in has a single look.
    public void setEnableNestedScroll(boolean enable) {
    }

    public void setEnableOverScrollBounce(boolean enable) {
    }

    public void setEnableScrollContentWhenLoaded(boolean enable) {
    }

    public void setEnableHeaderTranslationContent(boolean enable) {
    }

    public void setEnableFooterTranslationContent(boolean enable) {
    }

    public void setEnableFooterFollowWhenLoadFinished(boolean enable) {
    }

    public void setEnableOverScrollDrag(boolean enable) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, Math.max(0, delayed));
    }

    /** True from the start of a load-more until finishLoadMore takes effect. */
    public boolean isLoading() {
        return loading;
    }

    public void finishLoadMore() {
        finishLoadMore(0);
    }

    public void finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    footer.setText(ClassicsFooter.REFRESH_FOOTER_FINISH);
                    footer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!loading) {
                                footer.setVisibility(GONE);
                            }
                        }
                    }, 300);
                }
                loading = false;
            }
        }, Math.max(0, delayed));
    }

    void autoRefresh() {
        if (refreshing || loading || !enableRefresh || pureScrollMode) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    void autoLoadMore() {
        if (refreshing || loading || !enableLoadMore || pureScrollMode) {
            return;
        }
        loading = true;
        footer.setText(ClassicsFooter.REFRESH_FOOTER_LOADING);
        footer.setVisibility(VISIBLE);
        footer.bringToFront();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void checkAutoLoadMore() {
        View content = content();
        if (enableAutoLoadMore && content != null && isShown()
                && canScroll(content, -1) && !canScroll(content, 1)) {
            autoLoadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    /** RecyclerViews inside report their scrolls directly; other scrolling views via the tree observer. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        watchLists(this);
    }

    private void watchLists(View view) {
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).removeOnScrollListener(listWatcher);
            ((RecyclerView) view).addOnScrollListener(listWatcher);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchLists(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging == 0) {
            dragging = dragDirection(ev.getY() - downY);
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    dragging = dragDirection(dy);
                }
                if (dragging != 0 && content != null) {
                    content.setTranslationY(dragging > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (release && dragging > 0 && dy >= triggerDistance) {
                    autoRefresh();
                } else if (release && dragging < 0 && -dy >= triggerDistance) {
                    autoLoadMore();
                }
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int dragDirection(float dy) {
        View content = content();
        if (refreshing || loading || pureScrollMode || content == null) {
            return 0;
        }
        if (dy > touchSlop && enableRefresh && !canScroll(content, -1)) {
            return 1;
        }
        boolean full = canScroll(content, -1) || canScroll(content, 1);
        if (dy < -touchSlop && enableLoadMore && !canScroll(content, 1) && (full || enableLoadMoreWhenContentNotFull)) {
            return -1;
        }
        return 0;
    }

    /** The first child that is not the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view or any shown view inside it can still scroll vertically that way. */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
