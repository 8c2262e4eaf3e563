package com.velravo.lrls.diy.record.util;

import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.UserDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders and file helpers of the DIY screens.
 */
public class U {
    /** Working files of the recorder (test.pcm, test.wav); ends with a separator. */
    public static final String DATA_DIRECTORY = Constants.appPath + File.separator + "record" + File.separator;
    /** The user's saved works; ends with a separator. */
    public static final String DIY_DATA_DIRECTORY = UserDir.DIY_DATA_DIRECTORY;

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Copies src to dest, creating dest's folder; false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dest) {
        File srcFile = new File(src);
        if (!srcFile.isFile()) {
            return false;
        }
        File destFile = new File(dest);
        destFile.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
