/*
 * Shows the home cards in a RecyclerView of two staggered columns. It is backed by one
 * HomeWaterfallAdapter, which setDate fills.
 */
package com.velravo.lrls.activity5.view;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.HomeWaterfallAdapter;
import com.velravo.lrls.adapter.SpaceItemDecoration;
import com.velravo.lrls.model.HomePageInfo;

import java.util.List;

/**
 * A home page in waterfall form: the home cards in two staggered columns.
 */
public class HomeWatefallListLayout extends LinearLayout {
    private HomeWaterfallAdapter homeWaterfallAdapter;

    public HomeWatefallListLayout(Context context) {
        super(context);
        View.inflate(context, R.layout.home_watefall_list_layout, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.home_watefall_list_layout_list);
        // Uses two columns with vertical scrolling; the staggered layout lets cards of different
        // heights pack under one another.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL));
        // Adds spacing between cells through SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(context, 4));
        homeWaterfallAdapter = new HomeWaterfallAdapter(context);
        recyclerView.setAdapter(homeWaterfallAdapter);
    }

    public void setDate(List<HomePageInfo> data) {
        // Passes the list together with its size as the second argument, so data must not be null.
        homeWaterfallAdapter.setData(data, data.size());
    }
}
