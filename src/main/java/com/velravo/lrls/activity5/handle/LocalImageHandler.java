/*
 * Finds PNG and JPEG images in the device's external media store on a background thread, newest
 * first, and hands two results to a caller-supplied listener: every image path, and one
 * ImageDirBean for each distinct parent directory. A HashSet of directory paths makes sure each
 * directory is described only once, by the first (newest) image seen in it. Each directory's image
 * count comes from listing that directory on disk, not from the query. The listener runs on the
 * worker thread, and only when the query returned at least one row.
 */
package com.velravo.lrls.activity5.handle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velravo.lrls.activity5.model.ImageDirBean;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LocalImageHandler {




    /**
     * Returns at once, and results arrive later through the listener. The listener is never called
     * when the query finds no matching rows, so callers should not wait for it in that case.
     */
    public static void setLocalImage(final Context context,final LocalImageHandler.LocalImageListener localImageListener){

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> mImgs = new ArrayList<String>();
                List<ImageDirBean> mImageFloders = new ArrayList<ImageDirBean>();
                HashSet<String> mDirPaths = new HashSet<String>();
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                // The selection matches rows whose MIME type is image/png or image/jpeg. Sorting
                // by DATE_ADDED DESC makes the first path seen in each directory its newest image,
                // and that path becomes the directory's cover.
                Cursor cursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/png", "image/jpeg" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
                try {
                String firstImage = null;
                if (cursor.getCount()>0) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null)
                            firstImage = path;
                        File parentFile = new File(path).getParentFile();
                        // A path with no parent directory is skipped completely, so it appears
                        // neither in the image list nor in any directory bean.
                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        mImgs.add(path);
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            ImageDirBean imageFloder = new ImageDirBean();
                            imageFloder.setDir(dirPath);
                            imageFloder.setImagePath(path);

                            // The count comes from a case-sensitive suffix filter on the real
                            // directory, so it can differ from the number of query rows for that
                            // directory. For example, "a.jpeg" is counted but "A.JPG" is not.
                            String[] picFiles = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
                                        return true;
                                    return false;
                                }
                            });
                            // File.list returns null when the directory cannot be read, and the
                            // count then falls back to 0.
                            int picSize = picFiles == null ? 0 : picFiles.length;
                            imageFloder.setImageCount(picSize);
                            mImageFloders.add(imageFloder);

                        }
                    }
                    localImageListener.updateList(mImgs,mImageFloders);
                }
                } finally {
                    // Closing in finally releases the cursor even when reading a row or calling
                    // the listener throws.
                    cursor.close();
                }

            }
        }).start();
    }

    public interface LocalImageListener{
        void updateList(List<String> mImgs, List<ImageDirBean> mImageFloders);
    }

}
