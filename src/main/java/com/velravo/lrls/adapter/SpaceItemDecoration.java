/*
 * Applies one fixed pixel inset to every item of a RecyclerView. The four dp values are converted
 * to pixels once, in the constructor, by DisplayUtil.dp2px.
 */
package com.velravo.lrls.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velravo.lrls.util.DisplayUtil;

/**
 * Spacing around each RecyclerView item, given in dp: the same on all sides, or left/top/right/bottom.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left, top, right, bottom;

    public SpaceItemDecoration(Context context, int space) {
        this(context, space, space, space, space);
    }

    public SpaceItemDecoration(Context context, int left, int top, int right, int bottom) {
        this.left = DisplayUtil.dp2px(context, left);
        this.top = DisplayUtil.dp2px(context, top);
        this.right = DisplayUtil.dp2px(context, right);
        this.bottom = DisplayUtil.dp2px(context, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same insets, so two neighbours are separated by one item's right
        // inset plus the next item's left inset. With 4 dp on each side, items sit two 4 dp insets
        // apart.
        outRect.set(left, top, right, bottom);
    }
}
