package com.app.videodiy.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class VideoUtil {

    /**
     * Sizes the view to the video's aspect ratio, as large as fits in the view's parent (the
     * screen when the parent is not laid out yet). Call once the player is prepared.
     */
    public static void adaptiveSize(Context context, MediaPlayer mediaPlayer, View view) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                maxWidth = parent.getWidth();
                maxHeight = parent.getHeight();
            }
        }
        int width = maxWidth;
        int height = (int) ((long) maxWidth * videoHeight / videoWidth);
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) ((long) maxHeight * videoWidth / videoHeight);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
