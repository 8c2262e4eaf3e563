/*
 * Shows a selectable grid of local image paths and, from the qdsy text view, opens
 * ShowVideoInPhoneActivity with the chosen paths. The grid starts with one null entry, paths from
 * LocalImageHandler are appended on the UI thread, and the qdsy view shows only while something is
 * selected.
 */
package com.app.videodiy.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videodiy.activity.ShowVideoInPhoneActivity;
import com.app.videodiy.adapter.LocalImageListAdapter;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.LocalImageHandler;
import com.velravo.lrls.activity5.model.ImageDirBean;

import java.util.ArrayList;
import java.util.List;

public class LocalImageView extends RelativeLayout {

	private GridView video_diy_local_image_gv;
	private TextView video_diy_local_image_qdsy;

	private List<String> imageList;
	private LocalImageListAdapter localImageListAdapter;

	/**
	 * The context must be an Activity, because the image callback casts it to call runOnUiThread.
	 */
	public LocalImageView(final Context context) {
		super(context);

		inflate(context, R.layout.video_diy_local_image_view, this);

		video_diy_local_image_gv = (GridView) findViewById(R.id.video_diy_local_image_gv);
		video_diy_local_image_qdsy = (TextView) findViewById(R.id.video_diy_local_image_qdsy);

		imageList = new ArrayList<String>();
		// 首项为占位项
		imageList.add(null);
		localImageListAdapter = new LocalImageListAdapter(context, imageList);
		video_diy_local_image_gv.setAdapter(localImageListAdapter);

		LocalImageHandler.setLocalImage(context, new LocalImageHandler.LocalImageListener() {

			@Override
			public void updateList(final List<String> listPath,
					List<ImageDirBean> listImageDirBeans) {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageList.addAll(listPath);
						
						// setImageSelectedList runs before notifyDataSetChanged so the redraw uses
						// whatever selection state it sets.
						localImageListAdapter.setImageSelectedList();
						localImageListAdapter.notifyDataSetChanged();
					}
				});

			}
		});

		localImageListAdapter.setClickItemListener(new LocalImageListAdapter.ClickItemListener() {

			@Override
			public void clickItem() {
				// One or more selected images make the qdsy view visible; zero hides it with GONE,
				// so it takes no layout space.
				if (localImageListAdapter.getImageListSelecte().size() > 0) {
					video_diy_local_image_qdsy.setVisibility(View.VISIBLE);
				} else {
					video_diy_local_image_qdsy.setVisibility(View.GONE);
				}
			}
		});

		video_diy_local_image_qdsy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShowVideoInPhoneActivity.class);
				// putStringArrayListExtra takes an ArrayList, so this cast requires
				// getImageListSelecte to return one.
				intent.putStringArrayListExtra("img_list",
						(ArrayList<String>) localImageListAdapter
								.getImageListSelecte());
				context.startActivity(intent);
			}
		});

	}
}
