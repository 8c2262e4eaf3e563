/*
 * Hosts the DIY entry screen: a two-page ViewPager with a local-video page and a local-image page,
 * whose two tab labels stay in step with the current page. Tab taps and swipes both go through
 * pageChange, which moves the pager and restyles the labels. A result with request code 1 is
 * treated as a finished recording. If the cache file exists, its duration is measured and it is
 * passed to VideoDiyCropActivity. Granting permission request 1002 opens video capture through
 * IntentUtil.gotoVideo.
 */
package com.app.videodiy.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.videodiy.util.IntentUtil;
import com.app.videodiy.util.U;
import com.app.videodiy.view.LocalImageView;
import com.app.videodiy.view.LocalVideoView;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.BasicsActivity;
import com.velravo.lrls.activity5.adapter.MyPageAdapter;
import com.velravo.lrls.util.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoDiyActivity extends BasicsActivity
{
    private ViewPager video_diy_activity_vp;
    private TextView video_diy_activity_video;
    private TextView video_diy_activity_photo;
    private LinearLayout video_diy_activity_close;

    private MyPageAdapter myPageAdapter;
    private List<View> data_list;
    /**
     * A fixed cache path, checked after request code 1 and sent to the crop screen as video_path.
     */
    private String outputFile=U.RECORD_DATA_DIRECTORY+"cache.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_diy_activity);

        StatusBarUtil.setColor( this ,R.color.new_red);

        // Runs on each creation, before any page is built.
        U.createDirectory();

        video_diy_activity_vp = (ViewPager)findViewById(R.id.video_diy_activity_vp);
        video_diy_activity_video = (TextView) findViewById(R.id.video_diy_activity_video);
        video_diy_activity_photo = (TextView) findViewById(R.id.video_diy_activity_photo);
        video_diy_activity_close = (LinearLayout) findViewById(R.id.video_diy_activity_close);

        // The video tab starts bold to match page 0, which the pager shows first.
        video_diy_activity_video.getPaint().setFakeBoldText(true);

        // The order sets the indices: 0 is video and 1 is images, matching the index test in
        // pageChange.
        data_list = new ArrayList<View>();
        data_list.add(new LocalVideoView(this));
        data_list.add(new LocalImageView(this));
        myPageAdapter = new MyPageAdapter(data_list);
        video_diy_activity_vp.setAdapter(myPageAdapter);

        video_diy_activity_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        video_diy_activity_video.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pageChange(0);
            }
        });
        video_diy_activity_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pageChange(1);
            }
        });
        video_diy_activity_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                pageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    /**
     * Index 0 highlights the video tab, and any other index highlights the photo tab in red and
     * bold.
     */
    private void pageChange(int index)
    {
        video_diy_activity_vp.setCurrentItem(index);

        if (index==0)
        {
            video_diy_activity_video.setTextColor(getResources().getColor(R.color.video_diy_red));
            video_diy_activity_video.getPaint().setFakeBoldText(true);
            video_diy_activity_photo.setTextColor(getResources().getColor(R.color.video_diy_gray));
            video_diy_activity_photo.getPaint().setFakeBoldText(false);
        }else
        {
            video_diy_activity_video.setTextColor(getResources().getColor(R.color.video_diy_gray));
            video_diy_activity_video.getPaint().setFakeBoldText(false);
            video_diy_activity_photo.setTextColor(getResources().getColor(R.color.video_diy_red));
            video_diy_activity_photo.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is ignored, so only the file's existence decides whether the crop screen
        // opens.
        if (requestCode==1)
        {
            if (new File(outputFile).exists())
            {
                Intent intent=new Intent(this,VideoDiyCropActivity.class);
                intent.putExtra("video_path",outputFile);

                MediaPlayer mediaPlayer=new MediaPlayer();

                try
                {
                    mediaPlayer.setDataSource(outputFile);
                    // A synchronous prepare is needed before getDuration, which gives
                    // milliseconds. The player is released in both branches, and on IOException
                    // the crop screen is not opened.
                    mediaPlayer.prepare();

                    int time=mediaPlayer.getDuration();
                    mediaPlayer.release();

                    intent.putExtra("duration",time);

                    startActivity(intent);

                } catch (IOException e)
                {
                    mediaPlayer.release();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for 1002 opens video capture. A denial shows a toast, and an empty result array
        // does nothing.
        if (requestCode == 1002) {
            if (grantResults.length > 0) {
                boolean isOpen = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isOpen) {
                    IntentUtil.gotoVideo(this);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
