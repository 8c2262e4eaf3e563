/*
 * Manages video ringtone files and chooses which one plays for which caller. The Activity form of
 * setVideoRing checks the overlay permission and fetches a download URL if one is missing. It then
 * downloads the file through DownloadDialog into the ring cache, or reuses the cached file, and
 * saves its path as the default video ring. showVideoRing looks up a per-number path, falls back
 * to the default, and shows VideoRingWindow. closeVideoRing hides the window after a short delay
 * and sends a close broadcast. The static is_showVideoRing flag pairs these two calls.
 */
package com.velravo.lrls.activity5.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.android.permission.FloatWindowManager;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.dialog.VideoRingWindow;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.FileUtil;

import java.io.File;

public class VideoRingHandler {


    public static void setVideoRing(final Activity activity, final ShortVideoInfo mShortVideoInfo, final boolean is_apply, final RingHandler ringHandler){
        // With is_apply set, currentShortVideoInfo is stored before the permission step, so it
        // stays set even when applyOrShowFloatWindow returns false and the call stops here.
        if(is_apply){
            currentShortVideoInfo = mShortVideoInfo;
            if(!FloatWindowManager.getInstance().applyOrShowFloatWindow(activity)){
                return;
            }
        }else {
            // Without is_apply, the permission is only checked and never requested. Missing
            // permission shows a toast and ends the call.
            if(!FloatWindowManager.getInstance().checkPermission(activity)){
                Toast.makeText(activity,"打开悬浮权限才能设置视频铃音",Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The cached file is named after the video. For example, name "rain" gives
        // ringCachePath/rain.mp4. An existing file is reused at once, with no download.
        final String f_path = Constants.ringCachePath + File.separator+mShortVideoInfo.getName() + ".mp4";
        if(FileUtil.isExist(f_path)){
            save_video_ring_default_path(activity,f_path);
        }else {
            if(mShortVideoInfo.getDownloadUrl()==null||mShortVideoInfo.getDownloadUrl().length()==0){
                Toast.makeText(activity,"获取铃声下载连接中....",Toast.LENGTH_SHORT).show();
                ringHandler.getVideoDownloadUrl(mShortVideoInfo, new RingHandler.GetDataListener() {
                    @Override
                    public void onSuccess(String url) {
                        mShortVideoInfo.setDownloadUrl(url);
                        // The retry re-runs the whole method with the same arguments. That repeats
                        // the permission step and the cache lookup before downloading with the
                        // fetched URL.
                        setVideoRing(activity,mShortVideoInfo,is_apply,ringHandler);
                    }
                });
                return;
            }

            final DownloadDialog downloadDialog = new DownloadDialog(activity, R.style.MyDiaLog);
            downloadDialog.setOnDownloadCompleteListener(
                    new DownloadDialog.DownloadComplete() {
                        @Override
                        public void complete(boolean b) {
                            // Only a successful download saves the path. A failed download leaves
                            // the previous default video ring in place.
                            if(b){
                                save_video_ring_default_path(activity,f_path);
                            }
                        }
                    });
            downloadDialog.show();
            downloadDialog.setUrl(mShortVideoInfo.getDownloadUrl(),mShortVideoInfo.getName(),2);
        }
    }



    /**
     * Constant.editor must already be set before either save method runs. Both methods commit
     * synchronously and then confirm with a toast.
     */
    public static void save_video_ring_default_path(Activity activity,String path){
        Constant.editor.putString("video_ring_default_path",path);
        Constant.editor.commit();
        Toast.makeText(activity,"开启成功，已设置为视频铃音",Toast.LENGTH_LONG).show();
    }

    public static void save_video_ring_phone_path(Activity activity,String phoneNumber,String path){
        Constant.editor.putString("video_ring_path_"+phoneNumber,path);
        Constant.editor.commit();
        Toast.makeText(activity,"开启成功，已设置为视频铃音",Toast.LENGTH_LONG).show();
    }

    private static boolean is_showVideoRing = false;
    /**
     * Constant.sp is reassigned from the "loginInfo" preferences on every call. For number "123"
     * the key "video_ring_path_123" is tried first, then "video_ring_default_path". Nothing is
     * shown when both are empty.
     */
    public static void showVideoRing(Context context,String phoneNumber){
        Constant.sp = context.getSharedPreferences("loginInfo",0);
        String videoRingPath = "";
        if(phoneNumber!=null&&!"".equals(phoneNumber)){
            videoRingPath = Constant.sp.getString("video_ring_path_"+phoneNumber,"");
        }
        if("".equals(videoRingPath)){
            videoRingPath = Constant.sp.getString("video_ring_default_path","");
        }
        if(!"".equals(videoRingPath)){
            is_showVideoRing = true;
            VideoRingWindow.getInstance(context).show(videoRingPath,phoneNumber);
        }

    }

    /**
     * Acts only after showVideoRing has shown a window. The broadcast is sent immediately, but the
     * window closes 300 ms later. The flag is cleared at once, so a second call within that delay
     * does nothing. new Handler() uses the calling thread's looper, so this must be called on a
     * thread that has one.
     */
    public static void closeVideoRing(final Context context ){
        if(is_showVideoRing){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoRingWindow.getInstance(context).close();
                }
            },300);
            context.sendBroadcast(new Intent("com.sairui.ring.close_VideoRingActivity"));
            is_showVideoRing = false;
        }
    }

    /**
     * A null or empty number writes the default key, so passing "" replaces the default video ring
     * for all callers.
     */
    public static void setVideoRing(String phone_number,String videoRingPath){
        if(phone_number!=null&&!"".equals(phone_number)) {
            Constant.editor.putString("video_ring_path_" + phone_number, videoRingPath);
        }else {
            Constant.editor.putString("video_ring_default_path", videoRingPath);
        }
        Constant.editor.commit();
    }

    /**
     * Set only by the Activity form of setVideoRing when is_apply is true, and shared by every
     * caller because it is static.
     */
    public static ShortVideoInfo currentShortVideoInfo = null;
}
