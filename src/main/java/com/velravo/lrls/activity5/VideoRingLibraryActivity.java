/*
 * Shows the video ring library screen: a red status bar and a back row that closes the screen,
 * with the content supplied by a VideoShortFragment placed in the content container. The Umeng
 * analytics pause and resume calls mark when this screen is in the foreground.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.fragment.VideoShortFragment;
import com.velravo.lrls.util.StatusBarUtil;

/**
 * 视频铃声库: the video category tabs and their video lists, hosted in a VideoShortFragment.
 */
public class VideoRingLibraryActivity extends BasicsActivity {

    private LinearLayout video_ring_library_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.video_ring_library_activity);

        video_ring_library_back = (LinearLayout) findViewById(R.id.video_ring_library_back);
        video_ring_library_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment manager restores its fragments itself when the activity is recreated, so
        // the fragment is added only on a fresh start; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_ring_library_content, new VideoShortFragment())
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the analytics session for this screen
        // opens and closes with it.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
