// Stand-in for the video-effect library's shared settings: the chosen filter type.
package com.marvhong.videoeffect.utils;

import com.marvhong.videoeffect.helper.MagicFilterType;

public class ConfigUtils {
    private static final ConfigUtils instance = new ConfigUtils();
    private MagicFilterType magicFilterType = MagicFilterType.NONE;

    public static ConfigUtils getInstance() {
        return instance;
    }

    public void setMagicFilterType(MagicFilterType type) {
        magicFilterType = type;
    }

    public MagicFilterType getMagicFilterType() {
        return magicFilterType;
    }
}
