// Stand-in for the video-effect library's fill modes (how a frame fits the output).
package com.marvhong.videoeffect;

public enum FillMode {
    PRESERVE_ASPECT_FIT
}
