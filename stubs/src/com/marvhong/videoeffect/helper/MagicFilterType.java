// Stand-in for the video-effect library's filter names.
package com.marvhong.videoeffect.helper;

public enum MagicFilterType {
    NONE, INVERT, SEPIA, BLACKANDWHITE, TEMPERATURE, OVERLAY, BARRELBLUR, POSTERIZE, CONTRAST, GAMMA,
    HUE, CROSSPROCESS, GRAYSCALE, CGACOLORSPACE
}
