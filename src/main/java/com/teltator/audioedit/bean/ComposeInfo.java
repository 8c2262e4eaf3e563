package com.teltator.audioedit.bean;

/**
 * 需要合成或混音的信息，仅包括：
1、目标音频的路径
2、对于目标音频，加入原音频的起始位置（单位：秒）
3、目标音频的权重（混音的时候需要用到，其他时候可不取）
 */
public class ComposeInfo {
	/** 目标音频的路径 */
	public String audioPath;
	/** 对于目标音频，加入原音频的起始位置，单位：秒 */
	public float offsetSeconds;
	/** 目标音频的权重（混音的时候需要用到，其他时候可不取） */
	public float weight;
	/** 目标音频的PCM路径 */
	public String pcmPath;

}
