package com.teltator.audioedit.callback;

/**
 * 媒体文件转码的回调
 */
public interface DecodeOperateInterface {
	/**
	 * 解码成功
	 */
	public void decodeSuccess();
	/**
	 * 解码失败
	 */
	public void decodeFail();
	
	/**
	 * 更新进度
	 * @param progress 进度
	 */
	public void updateDecodeProgress(int progress);
}
