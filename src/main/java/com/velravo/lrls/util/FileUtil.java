package com.velravo.lrls.util;

import java.io.File;

public class FileUtil {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the folder at path, with its parents, when it does not exist yet. */
    public static void createFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
