/*
 * Lays out the home rings as a list whose MusicAdapter rows play through the given
 * MusicFloatWindow. The list is built empty, and setDate supplies the rings.
 */
package com.velravo.lrls.activity5.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.model.RingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A home page in list form: the rings as MusicAdapter rows, played in the given float window.
 */
public class HomeListLayout extends LinearLayout {
    private MusicAdapter musicAdapter;

    public HomeListLayout(Activity activity, MusicFloatWindow musicFloatWindow) {
        super(activity);
        // Inflating with this as the root puts the layout's views directly inside this
        // LinearLayout.
        View.inflate(activity, R.layout.home_list_layout, this);
        ListView home_list_layout_list = (ListView) findViewById(R.id.home_list_layout_list);
        // The adapter starts with an empty list, so the page shows no rows until setDate is
        // called.
        musicAdapter = new MusicAdapter(activity, new ArrayList<RingInfo>(), musicFloatWindow);
        home_list_layout_list.setAdapter(musicAdapter);
    }

    public void setDate(List<RingInfo> ringInfos) {
        // Hands the rings to MusicAdapter.setData, which decides how the list is refreshed.
        musicAdapter.setData(ringInfos);
    }
}
