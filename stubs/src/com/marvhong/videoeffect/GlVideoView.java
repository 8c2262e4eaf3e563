// Stand-in for the video-effect library's GL preview view. No GL filter renderer here: a
// TextureView whose surface texture goes to IVideoSurface.onCreated once it exists, so a player
// can draw into it; the chosen filter is kept but not drawn.
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.marvhong.videoeffect.helper.MagicFilterType;

public class GlVideoView extends TextureView {
    private IVideoSurface videoSurface;
    private MagicFilterType filter = MagicFilterType.NONE;

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(IVideoSurface callback) {
        videoSurface = callback;
        if (isAvailable()) {
            callback.onCreated(getSurfaceTexture());
            return;
        }
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                videoSurface.onCreated(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setFilter(MagicFilterType filter) {
        this.filter = filter;
    }
}
