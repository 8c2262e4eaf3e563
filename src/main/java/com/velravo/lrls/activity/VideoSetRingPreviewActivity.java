/*
 * Previews a short video passed in the intent as videoInfo and lets the user set it as a video
 * ringtone, either for every call or for one picked contact. Playback runs on a MediaPlayer that
 * is built only when the TextureView's surface first becomes available, is prepared
 * asynchronously, and is then paused, resumed and released with the activity lifecycle. Setting a
 * ring runs as a chain: a button click records isDefault, runtime permissions are checked
 * (onRequestPermissionsResult re-enters the chain), the floating-window permission is applied for,
 * and then either the default path or a contact-picker result leads to saveVideo. saveVideo reuses
 * the cached file or downloads it, and saveSucceed copies it into the DIY directory and passes the
 * path and phone to VideoRingHandler, with phone null for the default ring.
 */
package com.velravo.lrls.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.permission.FloatWindowManager;
import com.app.videodiy.dialog.ApplyDialog;
import com.app.videodiy.helper.VideoDiyHelper;
import com.app.videodiy.util.VideoUtil;
import com.bumptech.glide.Glide;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxFileTool;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.handle.VideoRingHandler;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.MobileSetRingTips;
import com.velravo.lrls.dialog.MobileShowCommonDialog;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.PermissionTools;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.UserDir;
import com.velravo.lrls.util.ValueUtil;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoSetRingPreviewActivity extends BaseActivity {
    @BindView(R.id.iv_video_pre_image)
    ImageView ivVideoPreImage;
    @BindView(R.id.rl_video_pre_image)
    RelativeLayout rlVideoPreImage;
    @BindView(R.id.video_diy_crop_play)
    ImageView video_diy_crop_play;
    @BindView(R.id.video_diy_crop_textureview)
    TextureView video_diy_crop_textureview;

    @BindView(R.id.ll_to_call)
    LinearLayout ll_to_call;

    @BindView(R.id.ll_from_call)
    LinearLayout ll_from_call;

    @BindView(R.id.ll_contact)
    LinearLayout ll_contact;

    @BindView(R.id.tv_next)
    TextView tv_next;

    /**
     * Read once in onCreate; getVideo_path, downloadUrl and saveSucceed dereference it directly,
     * so the set-ring flow requires the intent to carry it.
     */
    private ShortVideoInfo videoInfo;
    /**
     * Wraps the current SurfaceTexture; a new one is made each time the texture becomes available,
     * and it is released when the texture is destroyed or in onDestroy.
     */
    private Surface mSurface;
    /**
     * outputFile is the cache path computed in toSetVideo; saveVideo and saveSucceed read it, so
     * it has to be set before either runs.
     */
    private String video_path, pre_image, outputFile, mVideoId;
    private MediaPlayer mediaPlayer;

    private Context context;
    private PopupWindow popupWindow;
    /**
     * Chosen by which button was tapped, but only read later in toSetVideo, after the permission
     * and floating-window steps, which may finish in a later callback.
     */
    private boolean isDefault;
    /**
     * Target number for the ring: null means the default ring for all calls, otherwise the picked
     * contact's number with dashes removed.
     */
    private String phone;
    /**
     * Taken from the intent with a default of 1; it decides which label layout shows, what
     * setting() does, and is checked in onBackPressed.
     */
    private int callType;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_set_ring_preview);
        StatusBarUtil.setStatusBarColor(this, R.color.transparent);
        ButterKnife.bind(this);
        context = this;

        // Without videoInfo, video_path and pre_image stay null, so Glide gets a null model and
        // the player gets no data source.
        videoInfo = (ShortVideoInfo) getIntent().getSerializableExtra("videoInfo");
        if (videoInfo != null) {
            video_path = videoInfo.getVideoUrl();
            pre_image = videoInfo.getShowIcon();
            mVideoId = videoInfo.getVideoId();
        }

        // A value other than 1 or 2 leaves both label layouts at their layout-file visibility.
        callType = getIntent().getIntExtra("callType", 1);
        //要我接的
        if(callType == 2){
            ll_to_call.setVisibility(View.VISIBLE);
            ll_from_call.setVisibility(View.GONE);
        }else if(callType == 1){
            //要其它人接我的
            ll_from_call.setVisibility(View.VISIBLE);
            ll_to_call.setVisibility(View.GONE);
        }

        Glide.with(this).load(pre_image).into(ivVideoPreImage);
        // Only registers the listener; the player itself is built from onSurfaceTextureAvailable.
        initTextureview();
        // Paired with removeActivity in onDestroy.
        VideoDiyHelper.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first surface callback the player is null and nothing starts here; the
        // prepared listener starts playback instead. The play icon is hidden in either case.
        if(mediaPlayer != null){
            mediaPlayer.start();
        }
        video_diy_crop_play.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoDiyHelper.removeActivity(this);
        // Releasing here frees the decoder. mSurface is released with the player because it only
        // ever feeds this player.
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException if the player never reached a prepared
                // state, for example when prepareAsync had not finished; catching it lets release
                // still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    private void initTextureview() {
        video_diy_crop_textureview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The first callback builds the player; later callbacks, after the texture was
                // destroyed and recreated, keep the existing player and only attach a new surface.
                if (mediaPlayer == null) {
                    //mediaPlayer未初始化
                    mSurface = new Surface(surface);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setSurface(mSurface);
                    try {
                        // A null or empty path skips setDataSource.
                        if (!ValueUtil.StringEmpty(video_path)) {
                            mediaPlayer.setDataSource(video_path);
                        }
                        // The listener is set before prepareAsync so the prepared callback cannot
                        // be missed.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Fades the cover image over 1500 ms and marks it GONE, uncovering
                                // the video underneath.
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                                alphaAnimation.setDuration(1500L);
                                alphaAnimation.setFillAfter(true);
                                rlVideoPreImage.startAnimation(alphaAnimation);
                                rlVideoPreImage.setVisibility(View.GONE);
                                // Sizing runs only after preparation, when the player can report
                                // the video's dimensions.
                                VideoUtil.adaptiveSize(VideoSetRingPreviewActivity.this,mediaPlayer, video_diy_crop_textureview);
                                mediaPlayer.start();

                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    //mediaPlayer已经初始化
                    mSurface = new Surface(surface);
                    mediaPlayer.setSurface(mSurface);
                    mediaPlayer.start();
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached first, so it never draws into the released texture.
                // Returning true lets TextureView release the SurfaceTexture itself.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the player is kept so onResume continues from the same position.
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
    }

    /**
     * Returns true only when all three permissions are already granted; otherwise it starts an
     * asynchronous request with code 103 and returns false, and the chain continues in
     * onRequestPermissionsResult. From Android O, ANSWER_PHONE_CALLS is requested in place of
     * CALL_PHONE.
     */
    private boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PermissionTools.checkPermissions(this, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS)) {
                PermissionTools.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS}, 103);
                return false;
            } else {
                return true;
            }
        } else {
            if (!PermissionTools.checkPermissions(this, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE)) {
                PermissionTools.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE}, 103);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.btn_point_one, R.id.btn_all_default, R.id.video_diy_crop_next_rl, R.id.video_diy_crop_back_rl,
            R.id.video_diy_crop_textureview_rl})
    public void onClick(View view) {
        // The two set buttons record the choice before checking permissions, because toSetVideo
        // reads isDefault only at the end of the chain.
        switch (view.getId()) {
            case R.id.video_diy_crop_back_rl:
                finish();
                break;
            case R.id.btn_point_one:
                isDefault = false;
                checkPermission();
                break;
            case R.id.btn_all_default:
                isDefault = true;
                checkPermission();
                break;
            case R.id.video_diy_crop_next_rl:
                setting();
                break;
            case R.id.video_diy_crop_textureview_rl:
                controlVideo();
                break;

        }


    }

    private void checkPermission() {
        if (requestPermission()) {
            gotoOpenXFC();
        }
    }

    //设置视频
    private void toSetVideo() {
            // Reached only after both the runtime permission and the floating-window steps have
            // passed.
            outputFile = getVideo_path();
            if (isDefault) {
                setDefault();
            } else {
                setPointTa();
            }
    }

    /**
     * The picker lists phone data rows; its result comes back to onActivityResult with code 300
     * and is read by getPointCon.
     */
    private void setPointTa() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent,300);
    }

    /**
     * Shows the loading popup that saveVideo or saveSucceed dismisses; phone is cleared so the
     * ring applies to all calls.
     */
    private void setDefault() {
        popupWindow = DialogTool.showLoading(this,"设置中...");
        phone = null;
        saveVideo();
    }

    /**
     * 设置予我
     */
    private void setting() {
        // In both branches tv_next is disabled afterwards, and only saveSucceed enables it again.
        if(callType == 1){ //要其它人接我的
            ll_contact.setVisibility(View.VISIBLE);
        }else{ //要我接其它人的
            new MobileSetRingTips(this,R.style.MyDiaLog,videoInfo).show();
        }
        tv_next.setEnabled(false);
    }

    /**
     * 视频播放/暂停切换
     */
    private void controlVideo() {
        // A tap on the video first closes an open contact panel; only when the panel is hidden
        // does the tap toggle playback, with the play icon shown while paused.
        if(ll_contact.getVisibility() == View.VISIBLE){
            ll_contact.setVisibility(View.GONE);
        }else if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                video_diy_crop_play.setVisibility(View.VISIBLE);
            }else{
                mediaPlayer.start();
                video_diy_crop_play.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 视频缓存地址
     */
    private String getVideo_path() {
        // For a name of "abc" this gives videoCachePath + "/abc.mp4"; the same name is used for
        // the DIY copy in saveSucceed.
        return UserDir.videoCachePath + "/" + videoInfo.getName() + ".mp4";
    }

    private void gotoOpenXFC(){
        // The confirm dialog is installed before applyOrShowFloatWindow so the manager can show it
        // when the floating-window permission is missing; setOnConfirmResult hands the user's
        // answer back to the manager.
        FloatWindowManager.getInstance().setConfirmDialog(new FloatWindowManager.ConfirmDialog() {
            @Override
            public void show(final FloatWindowManager.OnConfirmResult result) {
                ApplyDialog applyDialog = new ApplyDialog(context);
                applyDialog.show("打开悬浮窗开关才能设置视频铃音");
                applyDialog.setOnConfirmResult(result);
                applyDialog.setClickListener(new ApplyDialog.ClickListener() {
                    public void Click(int which) {
                    }
                    public void close() {
                    }
                });
            }
        });
        // toSetVideo runs only when this call returns true.
        if (FloatWindowManager.getInstance().applyOrShowFloatWindow(this)) {
            toSetVideo();
        }
    }

    /**
     * 保存视频
     */
    private void saveVideo() {
        // A null outputFile ends the flow and only clears the loading popup.
        if(outputFile == null){
            if(popupWindow != null){
                popupWindow.dismiss();
            }
            return;
        }
        // An already cached file skips the download and goes straight to saveSucceed.
        if (RxFileTool.isFileExists(outputFile)) { //保存后的视频文件是否存在
            saveSucceed();
        } else {
            downloadUrl();
        }
    }

    /**
     * 下载视频
     */
    private void downloadUrl() {
        final DownloadDialog downloadDialog = new DownloadDialog(context, R.style.MyDiaLog);
        downloadDialog.setOnDownloadCompleteListener(new DownloadDialog.DownloadComplete() {
            @Override
            public void complete(boolean success) {
                // A failed download does not call saveSucceed, so tv_next stays disabled and no
                // ring is set.
                if(success){
                    saveSucceed();
                }
            }
        });
        // The loading popup is closed before the download dialog shows its own progress.
        popupWindow.dismiss();
        downloadDialog.show();
        downloadDialog.setUrl(videoInfo.getVideoUrl(), videoInfo.getName(), 2);

    }




    /**
     * 设置成功
     */
    private void saveSucceed() {
        System.out.println("saveSucceed saveSucceed");
        if(popupWindow != null){
            System.out.println("saveSucceed popupWindow != null");
            popupWindow.dismiss();
        }
        // Re-enables the button disabled in setting().
        tv_next.setEnabled(true);

        // The ring is registered only if copying the cached file into the DIY directory succeeds;
        // phone is null for the default ring or the picked number otherwise.
        if (RxFileTool.copy(outputFile, UserDir.DIY_DATA_DIRECTORY + videoInfo.getName() + ".mp4")) {
            VideoRingHandler.setVideoRing(phone,UserDir.DIY_DATA_DIRECTORY + videoInfo.getName() + ".mp4");
            //设置视频铃音
            ll_contact.setVisibility(View.GONE);
            MobileShowCommonDialog videoShowCommonDialog = new MobileShowCommonDialog(this, R.style.MyDiaLog,1);
            // The dialog's context is unwrapped to its activity so the dialog is not shown on an
            // activity that is finishing.
            if (!getActivity(videoShowCommonDialog.getContext()).isFinishing()) {
                System.out.println(" saveSucceed videoShowCommonDialog.show()");
                videoShowCommonDialog.show();
            }
        } else {
            System.out.println("saveSucceed 文件复制失败，outputFile："+outputFile+",destFile:"+UserDir.DIY_DATA_DIRECTORY + videoInfo.getName() + ".mp4");
        }
    }

    /**
     * 获取activity
     */
    private Activity getActivity(Context context) {
        // Follows getBaseContext through ContextWrapper layers until an Activity appears; it
        // returns null when the chain ends at a context that is neither.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's code 300 is handled, and resultCode is not checked, so a cancelled
        // pick also reaches getPointCon, with null data.
        if(requestCode == 300){
            getPointCon(data);
        }
    }


    private void getPointCon(Intent data){
        try {
            // Null data or a failed query throws here, and the catch below shows the same "pick a
            // contact" toast as an empty result.
            Uri uri = data.getData();
            //查询电话号码
            Cursor cursor = getContentResolver().query(uri, null,
                    null, null, null);
            String phone = null;
            // If the cursor has several rows the last number wins; a number like "555-0100" is
            // stored as "5550100".
            while (cursor.moveToNext()) {
                phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursor.close();
            if (phone != null) {
                this.phone = phone.replaceAll("-", "");
                popupWindow = DialogTool.showLoading(this,"设置中...");
                saveVideo();
            } else {
                Toast.makeText(this, "请选择一个联系人",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "请选择一个联系人",Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only READ_CONTACTS is checked here although three permissions were requested; once it is
        // granted the chain continues with gotoOpenXFC.
        if (requestCode == 103) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0
                if (!RxDeviceTool.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(this, "设置视频铃音需要开启读取联系人和接听电话必要权限喔！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    gotoOpenXFC();
                }
            } else {
                if (!RxDeviceTool.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(this, "设置视频铃音需要开启读取联系人必要权限喔！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    gotoOpenXFC();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called for any callType, so the system back key never
        // closes this screen; only the back view's finish() does.
        if(callType == 2){
            return;
        }else if(callType == 1){
            return;
        }

    }
}
