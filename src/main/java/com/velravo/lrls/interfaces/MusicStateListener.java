/*
 * Callbacks after prepare, pause and completion, each passing a play flag.
 */
package com.velravo.lrls.interfaces;

public interface MusicStateListener {

	/** 准备完后回调 */
	void OnPrepare(boolean isPlay);

	/** 暂停完成后 */
	void OnPause(boolean isPlay);

	/** 播放完成后回调 */
	void OnComplete(boolean isPlay);

}
