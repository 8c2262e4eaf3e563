package com.velravo.lrls.interfaces;

/**
 * Activity 与 Fragment 之间传递的实现监听类
 */
public interface CallBackListener {
	/**
	 * 成功回调
	 */
	void success();

	/**
	 * 失败回调
	 */
	void failure();

}
