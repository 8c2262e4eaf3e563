/*
 * Maps each MagicFilterType to what a filter picker entry shows: a short display label and a
 * drawable resource id. The two switch statements are independent, so a new filter type needs a
 * case in both; otherwise it gets the same label as NONE and the no-filter thumbnail.
 */
package com.app.videodiy.helper;

import com.marvhong.videoeffect.helper.MagicFilterType;
import com.velravo.lrls.R;

/**
 * Name and thumbnail of each video filter, for the filter picker.
 */
public class MagicFilterFactory {

    /**
     * NONE and every type without its own case return the same label; switching on a null type
     * throws NullPointerException.
     */
    public static String filterType2Name(MagicFilterType filterType) {
        switch (filterType) {
            case NONE:
                return "原图";
            case INVERT:
                return "反色";
            case SEPIA:
                return "怀旧";
            case BLACKANDWHITE:
                return "黑白";
            case TEMPERATURE:
                return "暖色";
            case OVERLAY:
                return "叠加";
            case BARRELBLUR:
                return "模糊";
            case POSTERIZE:
                return "海报";
            case CONTRAST:
                return "对比";
            case GAMMA:
                return "伽马";
            case HUE:
                return "色相";
            case CROSSPROCESS:
                return "冲印";
            case GRAYSCALE:
                return "灰度";
            case CGACOLORSPACE:
                return "复古";
            default:
                return "原图";
        }
    }

    /**
     * NONE has no case of its own and, like any unlisted type, reaches the default no-filter
     * drawable; the result is an R.drawable id, not a bitmap.
     */
    public static int filterType2Thumb(MagicFilterType filterType) {
        switch (filterType) {
            case INVERT:
                return R.drawable.video_filter_invert;
            case SEPIA:
                return R.drawable.video_filter_sepia;
            case BLACKANDWHITE:
                return R.drawable.video_filter_blackandwhite;
            case TEMPERATURE:
                return R.drawable.video_filter_temperature;
            case OVERLAY:
                return R.drawable.video_filter_overlay;
            case BARRELBLUR:
                return R.drawable.video_filter_barrelblur;
            case POSTERIZE:
                return R.drawable.video_filter_posterize;
            case CONTRAST:
                return R.drawable.video_filter_contrast;
            case GAMMA:
                return R.drawable.video_filter_gamma;
            case HUE:
                return R.drawable.video_filter_hue;
            case CROSSPROCESS:
                return R.drawable.video_filter_crossprocess;
            case GRAYSCALE:
                return R.drawable.video_filter_grayscale;
            case CGACOLORSPACE:
                return R.drawable.video_filter_cgacolorspace;
            default:
                return R.drawable.video_filter_none;
        }
    }
}
