/*
 * Callbacks for play, pause, next, completion and exit actions.
 */
package com.velravo.lrls.interfaces;

public interface NotificationActionListener {
	void onMusicPlay();

	void onMusicPause();

	void onMusicNext();

	void onMusicCompletion();

	void onExit();
}
