package com.teltator.audioedit.common;

/**
 * 常量
 */
public class Constant {
	/** 1秒对应的毫秒数 */
	public static final int OneSecond = 1000;
	/** 一般音频文件的最大进度数 */
	public static final int NormalMaxProgress = 100;
	/** 音频文件的PCM格式的后缀名 */
	public static String SUFFIX_PCM = ".pcm";
	/** 音频文件的WAV格式的后缀名 */
	public static String SUFFIX_WAV = ".wav";
	/** 当前识别的音频文件是否是大尾端的 */
	public static boolean isBigEnding = false;

	/** 导出音频文件的采样率 */
	public static final int ExportSampleRate = 44100;
	/** 导出音频文件的声道数 */
	public static final int ExportChannelNumber = 2;
	/** 导出音频文件一个采样点表示的字节数 */
	public static final int ExportByteNumber = 2;
	
	/** 该APP的名称 */
	public static final String NAME = "AudioEdit";
}
