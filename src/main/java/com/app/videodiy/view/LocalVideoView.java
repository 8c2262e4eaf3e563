/*
 * Shows local videos in a grid whose list starts with one null entry at index 0. The same list is
 * given to the adapter and to LocalVideoUtil.getVideoList, and each signal from that loader
 * refreshes the grid on the UI thread.
 */
package com.app.videodiy.view;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.app.videodiy.adapter.LocalVideoListAdapter;
import com.app.videodiy.model.VideoBean;
import com.velravo.lrls.diy.util.LocalVideoUtil;
import com.velravo.lrls.R;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoView extends RelativeLayout {

	private GridView video_diy_local_video_view_gv;

	private List<VideoBean> videoBeanList;
	private LocalVideoListAdapter localVideoListAdapter;
	public LocalVideoView(final Context context) {
		super(context);
		inflate(context,R.layout.video_diy_local_video_view, this);
		video_diy_local_video_view_gv=(GridView) findViewById(R.id.video_diy_local_video_view_gv);
		
		videoBeanList=new ArrayList<VideoBean>();
		videoBeanList.add(null);
		localVideoListAdapter=new LocalVideoListAdapter(context, videoBeanList);
		video_diy_local_video_view_gv.setAdapter(localVideoListAdapter);
		
		// The callback carries no data, so it only asks the adapter to redraw; the context must be
		// an Activity for the runOnUiThread cast.
		LocalVideoUtil.getVideoList(context, videoBeanList, new LocalVideoUtil.LoadVideoListener() {
			
			@Override
			public void updateList() {
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						localVideoListAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		
	}
}
