package com.teltator.audioedit.util;

import java.io.File;

public class FileUtils {
	/** True when path names an existing file. */
	public static boolean checkFileExist(String path) {
		return path != null && new File(path).isFile();
	}
}
