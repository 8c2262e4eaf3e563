package com.velravo.lrls.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.velravo.lrls.R;
import com.velravo.lrls.broadcast.ListernFailureReceiver;
import com.velravo.lrls.fragment.MusicFragment;

/**
 * 更多文章: hosts MusicFragment (recommended article and the paged music-article feed) and hands
 * the counts an article detail returns (result 88) back to it.
 */
public class MusicPubActivity extends BaseActivity {
    private ListernFailureReceiver listernFailureReceiver;
    private MusicFragment musicFragment = MusicFragment.getMusicFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_pub);
        findViewById(R.id.music_pub_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.music_pub_frame, musicFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 88 && resultCode == 88 && data != null) {
            musicFragment.setArticleData(data.getIntExtra("articleLikeNum", 0), data.getIntExtra("articleCommentNum", 0),
                    data.getStringExtra("commentOne"), data.getStringExtra("commentTwo"),
                    data.getIntExtra("readNum", 0), data.getIntExtra("articleIsLike", 0));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // a ring MyMusicService cannot play is reported here, as on the other old screens
        listernFailureReceiver = new ListernFailureReceiver(this);
        registerReceiver(listernFailureReceiver, new IntentFilter("com.sairui.ring.LISTERN_FAILURE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(listernFailureReceiver);
    }
}
