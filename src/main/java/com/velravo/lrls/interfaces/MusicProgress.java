/*
 * Receives the current progress and the total progress as integer values.
 */
package com.velravo.lrls.interfaces;

public interface MusicProgress {
	/** 拿到当前进度 */
	void getProgress(int progress);

	/** 拿到总进度 */
	void getMax(int max);

}
