// Stand-in for the RxTool utility library's file helpers: existence check and copy.
package com.vondear.rxtool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RxFileTool {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Copies src to dest (making dest's folders); false when src is missing or a write fails. */
    public static boolean copy(String src, String dest) {
        File in = new File(src);
        if (!in.isFile()) {
            return false;
        }
        File out = new File(dest);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
