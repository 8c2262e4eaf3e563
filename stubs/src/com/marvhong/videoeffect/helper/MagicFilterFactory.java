// Stand-in for the video-effect library's filter factory: the filter is the type chosen in
// ConfigUtils (no GL filter objects here).
package com.marvhong.videoeffect.helper;

import com.marvhong.videoeffect.utils.ConfigUtils;

public class MagicFilterFactory {

    public static MagicFilterType getFilter() {
        return ConfigUtils.getInstance().getMagicFilterType();
    }
}
