/*
 * Hosts the wallpaper preference screen by inflating its layout into a PreferenceActivity, with no
 * other behavior.
 */
package com.velravo.lrls.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velravo.lrls.R;

public class WallpaperActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
    }
}
