/*
 * Lets the user pick a time range of a local video and re-encode only that range. The intent
 * supplies the path and a duration in milliseconds. A frame-strip adapter fills the horizontal
 * list, and the slice seek bar turns thumb percentages into mStartTime and mEndTime. A MediaPlayer
 * drawing onto the TextureView loops over that range. A background thread shares mediaPlayer,
 * play_time and the range fields with the UI: every 100 ms it advances play_time, rewinds at
 * mEndTime and pushes progress to the seek bar, until onDestroy clears is_update. The next button
 * hands the range in microseconds to VideoEncode and opens the edit screen when encoding stops.
 */
package com.app.videodiy.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.aliyun.snap.crop.media.FrameExtractor10;
import com.aliyun.snap.crop.media.VideoTrimAdapter;
import com.aliyun.svideo.base.widget.HorizontalListView;
import com.aliyun.svideo.base.widget.VideoSliceSeekBar;
import com.app.videodiy.helper.VideoDiyHelper;
import com.app.videodiy.util.U;
import com.app.videodiy.util.VideoEncode;
import com.app.videodiy.util.VideoUtil;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.BasicsActivity;
import com.velravo.lrls.diy.util.DialogTool;

import java.io.IOException;

@TargetApi(14)
public class VideoDiyCropActivity extends BasicsActivity{
	// 视频裁剪
	private int maxDuration = Integer.MAX_VALUE;		//最大裁剪时长
	/**
	 * initVideoSliceSeekBar turns this into the seek bar's minimum thumb gap as a percentage of
	 * the video duration.
	 */
	private int cropDuration = 2*1000;					//最小裁剪时长
	
	private String video_path;			//视频地址
	private int screenWidth;			//屏幕宽
	private int screenHeight;			//屏幕高
	private long duration;				//视频时长
	
	private VideoEncode videoEncode;	//视频编码
	private FrameExtractor10 kFrame;	//抽取帧
	private VideoTrimAdapter videoTrimAdapter;
	private MediaPlayer mediaPlayer;
	private Surface mSurface;
	/**
	 * Playback position estimated by the update thread rather than read from the player; it is
	 * reset to mStartTime on every seek and loop.
	 */
	private int play_time=0;			//进度条当前检索的视频时长
	
	private RelativeLayout video_diy_crop_textureview_rl;
	private ImageView video_diy_crop_play;
	private TextureView video_diy_crop_textureview;
	private HorizontalListView video_diy_crop_tailor_image_list;
	private VideoSliceSeekBar video_diy_crop_seek_bar;
	private RelativeLayout video_diy_crop_back_rl;
	private RelativeLayout video_diy_crop_next_rl;

	/**
	 * Selected range in ms; the start defaults to 0 and the end to the full duration set in
	 * onCreate.
	 */
	private int mStartTime;
	private int mEndTime;
	/**
	 * Keeps the update thread looping; onDestroy sets it false, so the thread ends after its
	 * current tick.
	 */
	private boolean is_update=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_diy_crop_activity);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	    screenHeight = getResources().getDisplayMetrics().heightPixels;
		video_path=getIntent().getStringExtra("video_path");
		// Duration is read as an int extra in ms, and a missing extra gives 0.
		duration=getIntent().getIntExtra("duration",0);
		mEndTime=(int) duration;
		
		video_diy_crop_play=(ImageView) findViewById(R.id.video_diy_crop_play);
		video_diy_crop_textureview=(TextureView) findViewById(R.id.video_diy_crop_textureview);
		video_diy_crop_tailor_image_list=(HorizontalListView) findViewById(R.id.video_diy_crop_tailor_image_list);
		video_diy_crop_seek_bar=(VideoSliceSeekBar) findViewById(R.id.video_diy_crop_seek_bar);
		video_diy_crop_back_rl=(RelativeLayout) findViewById(R.id.video_diy_crop_back_rl);
		video_diy_crop_next_rl=(RelativeLayout) findViewById(R.id.video_diy_crop_next_rl);
		video_diy_crop_textureview_rl=(RelativeLayout) findViewById(R.id.video_diy_crop_textureview_rl);
		
		setListViewHeight();
		initHorizontalListView();
		initVideoSliceSeekBar();
		initTextureview();
		setListener();
		update();
		VideoDiyHelper.addActivity(this);
	}
	private void setListener() {
		video_diy_crop_textureview_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player only exists once the texture surface is available, so taps before
				// that do nothing.
				if(mediaPlayer==null){
					return;
				}
				// Each tap toggles play and pause, and the play icon is shown only while paused.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					video_diy_crop_play.setVisibility(View.VISIBLE);
				}else{
					mediaPlayer.start();
					video_diy_crop_play.setVisibility(View.GONE);
				}
			}
		});
		video_diy_crop_back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video_diy_crop_next_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropVideo();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes playback paused in onPause; on the first resume the player may not exist yet and
		// starts itself once prepared.
		if(mediaPlayer!=null){
			mediaPlayer.start();
		}
		video_diy_crop_play.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VideoDiyHelper.removeActivity(this);
		// Stops the update loop; the thread checks mediaPlayer for null on each tick.
		is_update=false;
		if(mediaPlayer!=null){
			// stop() throws IllegalStateException if the player never reached a stoppable state,
			// for example while prepareAsync is still pending; release still runs afterwards.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer=null;
			if(mSurface!=null){
				mSurface.release();
			}
			mSurface=null;
		}
	}
	
	/**
	 * 设置ListVeiw属性
	 */
	private void initHorizontalListView() {
		// The same extractor feeds the thumbnails built by the adapter, which also receives the
		// duration and the seek bar.
		kFrame = new FrameExtractor10();
		kFrame.setDataSource(video_path);
		
		video_diy_crop_tailor_image_list.setOnScrollCallBack(new HorizontalListView.OnScrollCallBack() {
			
			@Override
			public void onScrollDistance(Long offset, int type) {
				
			}
		});
		videoTrimAdapter = new VideoTrimAdapter(VideoDiyCropActivity.this, duration, maxDuration, kFrame, video_diy_crop_seek_bar);
		video_diy_crop_tailor_image_list.setAdapter(videoTrimAdapter);
	}
	
	/**
	 * 设置进度条属性
	 */
	private void initVideoSliceSeekBar() {
		video_diy_crop_seek_bar.showFrameProgress(true);
		video_diy_crop_seek_bar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
			@Override
			public void seekBarValueChanged(float leftThumb, float rightThumb, int action) {
				// Action 0 moves the left thumb and action 1 the right. Thumb values are
				// percentages, so on a 10000 ms video a left thumb at 25 gives mStartTime 2500.
				// Any thumb change then restarts playback from the range start.
				if (action == 0) {
					int mduration = (int) (duration * leftThumb / 100);
					mStartTime = mduration;
				} else if (action == 1) {
					int mduration = (int) (duration * rightThumb / 100);
					mEndTime = mduration;
				}
				if(mediaPlayer!=null){
					play_time=mStartTime;
					mediaPlayer.seekTo(mStartTime);
					mediaPlayer.start();
				}
			}

			@Override
			public void onSeekStart() {

			}

			@Override
			public void onSeekEnd() {

			}
		});
		// Minimum gap in percent: for 2000 ms on a 10000 ms video, 2000/10000*100 = 20, plus 1
		// gives 21. Clips shorter than the minimum are capped at 100, which forces the full range.
		int mMinDiff = (int) (((float) cropDuration / duration) * 100) + 1;
		if (mMinDiff > 100) mMinDiff = 100;
		video_diy_crop_seek_bar.setProgressMinDiff(mMinDiff);
	}
	
	/**
	 * 进度更新
	 */
	private void update() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// While playing, each tick adds 100 ms to play_time instead of querying the
				// player, then loops back to mStartTime once mEndTime is reached. With a range of
				// 2000–5000, the rewind happens on the 30th playing tick.
				while(is_update){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e4) {
						e4.printStackTrace();
					}
					// Exceptions here are swallowed so the thread keeps running until is_update
					// turns false.
					try {
						if(mediaPlayer!=null){
							if(mediaPlayer.isPlaying()){
								play_time=play_time+100;
								if(play_time>=mEndTime){
									play_time=mStartTime;
									mediaPlayer.seekTo(mStartTime);
									mediaPlayer.start();
								}
							}
						}
					} catch (Exception e) {
					}
					// Seek bar updates must run on the UI thread; the progress passed is
					// play_time/duration, so 2500 of 10000 gives 0.25.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(mediaPlayer!=null){
									float mprogress=(float)play_time/duration;
									video_diy_crop_seek_bar.setFrameProgress(mprogress);
								}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 设置ListVeiw高度
	 */
	private void setListViewHeight(){
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) video_diy_crop_tailor_image_list.getLayoutParams();
		// The strip and the seek bar are both one eighth of the screen width tall, which is 135 px
		// on a 1080 px wide screen. The cast requires the list's layout params to be FrameLayout
		// params.
		params.height=screenWidth/8;
		video_diy_crop_tailor_image_list.setLayoutParams(params);
		FrameLayout.LayoutParams seekbar_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth/8);
		video_diy_crop_seek_bar.setLayoutParams(seekbar_params);
	}
	
	/**
	 * 初始化播放器
	 */
	private void initTextureview(){
		video_diy_crop_textureview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,int height) {
				
			}
			
			// The player is detached and the Surface built from the texture is released;
			// returning true lets the view release the SurfaceTexture.
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				if(mediaPlayer!=null){
					mediaPlayer.setSurface(null);
				}
				if(mSurface!=null){
					mSurface.release();
					mSurface=null;
				}
				return true;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface,
					int width, int height) {
				// On first availability a player is created on a Surface wrapping the texture.
				// When the texture comes back after being destroyed, only a new Surface is bound
				// and playback resumes.
				if(mediaPlayer==null){
					mSurface=new Surface(surface);
					mediaPlayer=new MediaPlayer();
					mediaPlayer.setSurface(mSurface);
					try {
						mediaPlayer.setDataSource(video_path);
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// The video size is known only after preparation, so the view is
								// sized to fit here before playback starts.
								VideoUtil.adaptiveSize(VideoDiyCropActivity.this, mediaPlayer, video_diy_crop_textureview);
								mediaPlayer.start();
							}
						});
						mediaPlayer.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// When the file ends, playback jumps back to the range start, so looping also
					// works when the range reaches the end of the video.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							play_time=0;
							play_time=mStartTime;
							mediaPlayer.seekTo(mStartTime);
							mediaPlayer.start();
						}
					});
				}else{
					mSurface=new Surface(surface);
					mediaPlayer.setSurface(mSurface);
					mediaPlayer.start();
				}
			}
		});
	}
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	// Pauses playback while the screen is hidden; onResume restarts it.
	    	if(mediaPlayer!=null){
	    		mediaPlayer.pause();
			}
	    }
	    
	    /**
	     * 视频裁剪
	     */
		private void cropVideo() {
			// The loading popup stays up until the encoder reports onStop.
			final PopupWindow popupWindow = DialogTool.showLoading(VideoDiyCropActivity.this, "制作中...");
			// Output goes to a fixed file name under U.MY_DIY_VIDEO_VIDEO, so every crop targets
			// the same path.
			final String out=U.MY_DIY_VIDEO_VIDEO + "crop_cache.mp4";
			videoEncode = new VideoEncode();
			videoEncode.setEncoderListener(new VideoEncode.OnEncoderListener() {
				@Override
				public void onStart() {
					
				}
				@Override
				public void onStop() {
					// onStop may arrive off the UI thread, so dismissing the popup and navigating
					// are posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(popupWindow!=null){
								popupWindow.dismiss();
							}
							Intent intent=new Intent(VideoDiyCropActivity.this,VideoEditActivity.class);
							intent.putExtra("video_path", out);
							startActivity(intent);
						}
					});
				}
				
				@Override
				public void onProgress(int p) {
					
				}
			});
			float[] matrix={1,0,0,0,1,1,0,1};
			// Source dimensions come from the player; if the player was never created, they are
			// passed as 0.
			int video_width=mediaPlayer==null?0:mediaPlayer.getVideoWidth();
			int video_height=mediaPlayer==null?0:mediaPlayer.getVideoHeight();
			// The range is converted from ms to microseconds, so 2500 ms becomes 2500000.
			videoEncode.init(video_path, out, mStartTime*1000, mEndTime*1000,video_width,video_height,matrix);
		}
}
