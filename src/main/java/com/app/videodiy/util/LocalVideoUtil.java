package com.app.videodiy.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.videodiy.model.VideoBean;

import java.util.List;

public class LocalVideoUtil {
	public interface LoadVideoListener {
		void updateList();
	}

	/**
	 * Appends the device's videos to videoList, newest first, on a worker thread, then calls
	 * updateList on that thread (only when at least one video was found).
	 */
	public static void getVideoList(final Context context, final List<VideoBean> videoList, final LoadVideoListener loadVideoListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
				String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
				if (cursor == null) {
					return;
				}
				boolean found = false;
				while (cursor.moveToNext()) {
					VideoBean videoBean = new VideoBean();
					long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					Cursor thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(id)}, null);
					if (thumbCursor != null) {
						if (thumbCursor.moveToFirst()) {
							videoBean.setThumbPath(thumbCursor.getString(0));
						}
						thumbCursor.close();
					}
					videoBean.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
					videoBean.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
					videoList.add(videoBean);
					found = true;
				}
				cursor.close();
				if (found) {
					loadVideoListener.updateList();
				}
			}
		}).start();
	}
}
