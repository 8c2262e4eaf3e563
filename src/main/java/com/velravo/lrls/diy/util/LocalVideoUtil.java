/*
 * Reads video entries from the external MediaStore and makes thumbnails. getVideoList queries on a
 * new background thread, appends one VideoBean per row to the caller's list, then signals the
 * listener. The two getVideoThumbnail overloads decode a frame either with MediaMetadataRetriever
 * or with ThumbnailUtils scaled to a requested size.
 */
package com.velravo.lrls.diy.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.app.videodiy.model.VideoBean;

import java.util.List;

public class LocalVideoUtil {
	/**
	 * updateList is called on the worker thread, not the UI thread, and only when the query
	 * returned at least one row.
	 */
	public interface LoadVideoListener{
		void updateList();
	}
	
	public static void getVideoList(final Context context,final List<VideoBean> sysVideoList,final LoadVideoListener loadVideoListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
				String[] mediaColumns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED };
				// The DATE_ADDED DESC ordering returns the newest videos first. A null cursor ends
				// the thread without touching the list or calling the listener.
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
				if (cursor == null) {
					return;
				}
				if (cursor.moveToFirst()) {
					do {
						VideoBean videoMsg = new VideoBean();
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
						// Each video gets its own query that looks up a stored thumbnail by
						// VIDEO_ID; when none exists, thumbPath stays unset on the bean.
						Cursor thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
						if (thumbCursor.moveToFirst()) {
							videoMsg.setThumbPath(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
						}
						thumbCursor.close();
						videoMsg.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
						
						videoMsg.getThumbPath();
						videoMsg.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
						// The list is filled from this background thread, so the caller should not
						// read or change it until updateList fires.
						sysVideoList.add(videoMsg);
					} while (cursor.moveToNext());
					loadVideoListener.updateList();
					if (cursor != null) {
						cursor.close();
					}
				} else {
					cursor.close();
				}
				
			};
		}).start();
		
	}

	/**
	 * 获取视频缩略图
	 */
	@SuppressLint("NewApi")
	public static Bitmap getVideoThumbnail(String filePath) {  
	    Bitmap bitmap = null;  
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
	    try {  
			retriever.setDataSource(filePath);  
	        
	        // Any failure while opening or decoding is logged and yields null. The finally block
	        // releases the retriever in every case.
	        bitmap = retriever.getFrameAtTime();  
	    } catch(IllegalArgumentException e) {  
	        e.printStackTrace();  
	    } catch (RuntimeException e) {  
	        e.printStackTrace();  
	    } finally {  
	        try {  
	            retriever.release();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	    }  
	      
	    return bitmap;  
	}
	
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String path, int width, int height,
			int kind) {
		Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (videoThumbnail != null) {
			// OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame after
			// cropping and scaling it to width by height.
			videoThumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, width,
					height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return videoThumbnail;
	}


}
