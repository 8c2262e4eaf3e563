/*
 * Reads audio metadata with MediaMetadataRetriever. getMusicMsg builds a Music entry with path,
 * name and duration from a local path. getRingDuring returns only the duration text for a URI,
 * which it opens with a custom User-Agent header. Each call creates its own retriever and releases
 * it in finally.
 */
package com.velravo.lrls.diy.util;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.util.HashMap;

public class MusicUtis {
	@SuppressLint("NewApi")
	public static Music getMusicMsg(String path, String musicName) {
		Music music = new Music();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(path);
			String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);// 标题
			mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);// 专辑
			mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);// 艺术家
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			mmr.getEmbeddedPicture();// 专辑图片
			music.setPath(path);
			// The name falls back to musicName when the file has no title tag.
			music.setName(title != null ? title : musicName);
			// A missing duration makes parseLong throw, so such a file yields null, like any other
			// failure, rather than a Music with zero duration.
			music.setDuration(Long.parseLong(duration));
		} catch (Exception e) {
			Log.e("duration", "coog_" + e.toString());
			e.printStackTrace();
			return null;
		} finally {
			try { mmr.release(); } catch (Exception e) { }
		}
		return music;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static String getRingDuring(String uriString) {
		String duration = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (uriString != null) {
				
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");

					mmr.setDataSource(uriString, headers);
				

			}
			// Every exception is swallowed, so a null result can mean either missing metadata or a
			// source that failed to open. A non-null value is the duration in milliseconds, as
			// text.
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);// 专辑
			mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);// 专辑
			mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);// 艺术家
			mmr.getEmbeddedPicture();// 专辑图片
		} catch (Exception e) {
		} finally {
			try { mmr.release(); } catch (Exception e) { }
		}
		return duration;
	}
}
