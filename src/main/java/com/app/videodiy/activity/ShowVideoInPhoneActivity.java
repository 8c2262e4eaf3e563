/*
 * Previews a finished DIY item and lets the user save it under a name or set it as a video ring,
 * for one contact or as the default. The item is an image list shown as a timed slideshow, a GIF
 * loaded with Glide, or another video looped on a TextureView. Both the save button and the ring
 * dialog first set outputFile, either through judgeFile or by reusing video_path when a name was
 * passed in. They then reach save, which builds or copies the file and ends in saveSucceed. A ring
 * needs the floating-window permission first, so gotoOpenXFC, onResume, openXFC_succeed and
 * onActivityResult pass control between them until it is granted. onDestroy stops the slideshow
 * thread and releases the player and its Surface.
 */
package com.app.videodiy.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.permission.FloatWindowManager;
import com.app.videodiy.dialog.ApplyDialog;
import com.app.videodiy.dialog.SetVideoRingDialog;
import com.app.videodiy.helper.VideoDiyHelper;
import com.app.videodiy.util.ImgToGifUtils;
import com.app.videodiy.util.MobileInfoUtils;
import com.app.videodiy.util.VideoEncode;
import com.app.videodiy.util.VideoUtil;
import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.BasicsActivity;
import com.velravo.lrls.activity5.handle.VideoRingHandler;
import com.velravo.lrls.diy.MyDiyActivity;
import com.velravo.lrls.diy.record.util.U;
import com.velravo.lrls.diy.util.DialogTool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ShowVideoInPhoneActivity extends BasicsActivity
{
    private RelativeLayout show_video_in_phone_ll;
    private ImageView show_video_in_phone_img;
    private VideoEncode videoEncode;
    private MediaPlayer mediaPlayer;
    private Surface mSurface;
    private TextureView show_video_in_phone_textureview;
    /**
     * When not null, the screen is in image mode, and this list is checked before video_path in
     * onCreate, judgeFile and save.
     */
    private List<String> img_list;
    /**
     * Index of the slideshow image, advanced by the background thread and wrapped back to 0 when
     * it reaches the list size.
     */
    private int img_num=0;
    private String video_path;
    private SetVideoRingDialog setVideoRingDialog;
    private ApplyDialog applyDialog;
    /**
     * Contact number used as the ring target. setDefault clears it, and a contact pick sets it
     * with dashes removed.
     */
    private String phone;
    /**
     * Set when the user takes option 1 in the floating-window dialog. onResume reads it once to
     * recheck the permission after the user comes back.
     */
    private boolean is_goto_xfc=false;
    private TextView show_video_in_phone_save;
    private TextView show_video_in_phone_set;
    private EditText show_video_in_phone_save_name;
    private PopupWindow popupWindow;
    private ImageView video_diy_crop_play;
    /**
     * A name extra marks an item that is already saved. The name field is locked, the save button
     * only shows a toast, and a ring uses video_path directly.
     */
    private String name;
    /**
     * volatile because the slideshow thread reads it while onDestroy writes it on the UI thread.
     */
    private volatile boolean is_run_img;
    /**
     * Target path shared by the click handlers, save, saveGif and saveSucceed. It must be set
     * before save is called.
     */
    private String outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_video_in_phone_activity);

        show_video_in_phone_ll = (RelativeLayout)findViewById(R.id.show_video_in_phone_ll);
        show_video_in_phone_img = (ImageView)findViewById(R.id.show_video_in_phone_img);
        show_video_in_phone_save = (TextView) findViewById(R.id.show_video_in_phone_save);
        show_video_in_phone_set = (TextView) findViewById(R.id.show_video_in_phone_set);
        show_video_in_phone_textureview = (TextureView) findViewById(R.id.show_video_in_phone_textureview);
        show_video_in_phone_save_name = (EditText) findViewById(R.id.show_video_in_phone_save_name);
        video_diy_crop_play = (ImageView) findViewById(R.id.video_diy_crop_play);

        // The default name is the current local time as 14 digits in yyyyMMddHHmmss form, so each
        // new item gets a distinct suggestion.
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        show_video_in_phone_save_name.setText(sf.format(d));

        setVideoRingDialog = new SetVideoRingDialog(this);
        applyDialog = new ApplyDialog(this);

        // An image list takes priority over video_path. If neither extra is present, nothing is
        // displayed.
        img_list = getIntent().getStringArrayListExtra("img_list");
        video_path = getIntent().getStringExtra("video_path");

        name = getIntent().getStringExtra("name");

        if (name != null)
        {
            show_video_in_phone_save_name.setText(name);
            show_video_in_phone_save_name.setEnabled(false);
        }

        if (img_list != null)
        {
            show_video_in_phone_img.setVisibility(View.VISIBLE);
            show_video_in_phone_textureview.setVisibility(View.GONE);
            show_img_list();
        } else if (video_path != null)
        {
            // A GIF is chosen only by its ".gif" ending and is shown in the ImageView. Any other
            // path is played through the TextureView.
            if (video_path.endsWith(".gif"))
            {
                show_video_in_phone_img.setVisibility(View.VISIBLE);
                show_video_in_phone_textureview.setVisibility(View.GONE);
                Glide.with(this)
                        .load(video_path)
                        .asGif()
                        .into(show_video_in_phone_img);
            }else
            {
                show_video_in_phone_img.setVisibility(View.GONE);
                show_video_in_phone_textureview.setVisibility(View.VISIBLE);
                // The player is created only once the texture's surface becomes available.
                initTextureview();
            }
        }

        setListener();
        initVideoEncode();
    }

    private void setListener()
    {
        show_video_in_phone_textureview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap toggles play and pause, and the play icon shows while paused. mediaPlayer
                // stays null in image and GIF mode, so taps do nothing there.
                if (mediaPlayer != null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        video_diy_crop_play.setVisibility(View.VISIBLE);
                        mediaPlayer.pause();
                    } else
                    {
                        video_diy_crop_play.setVisibility(View.GONE);
                        mediaPlayer.start();
                    }
                }
            }
        });

        show_video_in_phone_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        show_video_in_phone_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An item that is already saved is not written again. The user only gets a toast.
                if (name != null)
                {
                    Toast.makeText(ShowVideoInPhoneActivity.this,"已保存",Toast.LENGTH_LONG).show();
                    return;
                }

                // null means judgeFile already toasted about an empty or taken name.
                outputFile = judgeFile();

                if (outputFile == null) return;

                // true makes saveSucceed open the DIY list; false would set a ring instead.
                save(true);
            }
        });

        show_video_in_phone_set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVideoRingDialog.show(show_video_in_phone_set, new SetVideoRingDialog.ClickListener()
                {
                    @Override
                    public void setTA()
                    {
                        // An item that is already saved becomes the ring from its own file.
                        // Otherwise a new file path is reserved first.
                        if (name != null)
                        {
                            outputFile=video_path;
                        }else
                        {
                            outputFile = judgeFile();

                            if (outputFile == null) return;
                        }

                        Intent intent = new Intent();
                        // Opens the contact phone-number picker. onActivityResult handles request
                        // code 3, stores the number and then calls gotoOpenXFC.
                        intent.setAction(Intent.ACTION_PICK);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(intent,3);
                    }

                    @Override
                    public void setDefault()
                    {
                        // Clears any number from an earlier contact pick, so saveSucceed passes
                        // null to VideoRingHandler.setVideoRing for the default ring.
                        phone=null;

                        if (name != null)
                        {
                            outputFile=video_path;
                        }else
                        {
                            outputFile = judgeFile();

                            if (outputFile == null) return;
                        }

                        gotoOpenXFC();
                    }
                });
            }
        });
    }

    public void openPhoneCalls(){
        // Request code 1001 is answered in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,new String[]{
                Manifest.permission.ANSWER_PHONE_CALLS},1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For 1001, a grant sets the ring through save(false) and a denial shows a toast. An empty
        // result array does nothing.
        if (requestCode == 1001) {
            if (grantResults.length > 0) {
                boolean isOpenPhone = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isOpenPhone) {
                    save(false);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void gotoOpenXFC()
    {
        // The confirm dialog must be installed before applyOrShowFloatWindow, which is given the
        // chance to show it.
        FloatWindowManager.getInstance().setConfirmDialog(new FloatWindowManager.ConfirmDialog()
        {
            @Override
            public void show(FloatWindowManager.OnConfirmResult or)
            {
                applyDialog.show("打开悬浮窗开关才能设置视频铃音");
                // Hands the manager's result callback to the dialog, so the user's answer reaches
                // FloatWindowManager.
                applyDialog.setOnConfirmResult(or);
                applyDialog.setClickListener(new ApplyDialog.ClickListener()
                {
                    @Override
                    public void Click(int index)
                    {
                        // Option 1 arms is_goto_xfc, so the permission is rechecked when this
                        // screen resumes.
                        if (index == 1)
                        {
                            is_goto_xfc=true;
                        }
                    }

                    @Override
                    public void close()
                    {

                    }
                });
            }
        });

        // On true the ring is set at once. Otherwise setting waits for onResume or for
        // onActivityResult with code 1.
        boolean is_xfc = FloatWindowManager.getInstance().applyOrShowFloatWindow(this);

        if (is_xfc)
        {
            save(false);
        }
    }

    /**
     * If a file already exists at outputFile, it is used as is and nothing is regenerated or
     * copied: that is the saved item itself, as judgeFile refuses a name already taken.
     */
    private void save(final boolean is_save)
    {
        if (new File(outputFile).exists())
        {
            saveSucceed(is_save);
        } else
        {
            // Image mode encodes a GIF asynchronously. saveGif reaches saveSucceed only from its
            // success callback.
            if (img_list != null)
            {
                saveGif(is_save);
            } else if (video_path != null)
            {
                // A video or GIF path is copied to outputFile. If copyFile returns false, nothing
                // else happens and the screen stays open.
                if (U.copyFile(video_path, outputFile))
                {
                    saveSucceed(is_save);
                }
            }
        }
    }

    /**
     * true shows a toast and opens MyDiyActivity with show_type "video". false registers
     * outputFile as the ring for phone. Both branches then close this screen and call
     * VideoDiyHelper.finish.
     */
    private void saveSucceed(boolean is_save)
    {
        if (is_save)
        {
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MyDiyActivity.class);
            intent.putExtra("show_type","video");
            startActivity(intent);
        } else
        {
            VideoRingHandler.setVideoRing(phone, outputFile);
            Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
        }

        finish();
        VideoDiyHelper.finish();
    }

    private void saveGif(final boolean is_save)
    {
        // The loading popup is kept in a field so that both callbacks can dismiss it.
        popupWindow = DialogTool.showLoading(this, "制作中...");

        // The display's width and height in pixels are passed to createGif.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        ImgToGifUtils.createGif(outputFile, img_list, dm.widthPixels, dm.heightPixels, new ImgToGifUtils.ImgToGifListener()
        {
            @Override
            public void succeed()
            {
                // Runs on the UI thread whatever thread the callback arrives on, because it
                // dismisses a popup and may start an activity.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        popupWindow.dismiss();
                        saveSucceed(is_save);
                    }
                });
            }

            @Override
            public void failed()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On failure the popup closes and a toast appears. The screen stays open,
                        // so the user can try again.
                        popupWindow.dismiss();
                        Toast.makeText(ShowVideoInPhoneActivity.this, "制作失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Returns null after a toast when the name is empty, and every caller must stop on null.
     * Otherwise the result is the DIY directory plus the name plus ".gif" for an image list or a
     * GIF path and ".mp4" for everything else, e.g. "abc" becomes "abc.gif".
     */
    private String judgeFile()
    {
        // Appending "" turns the Editable into a String.
        String save_name = show_video_in_phone_save_name.getText() + "";

        if ("".equals(save_name))
        {
            Toast.makeText(this, "请输入名字", Toast.LENGTH_LONG).show();
            return null;
        }

        String output = com.app.videodiy.util.U.DIY_DATA_DIRECTORY + save_name;

        if (img_list != null || (video_path != null && video_path.endsWith(".gif")))
        {
            output += ".gif";
        } else
        {
            output += ".mp4";
        }

        // A taken name also gives null after a toast, so a new save never overwrites an existing
        // file.
        if (new File(output).exists())
        {
            Toast.makeText(this, "该文件已存在哦，请重新命名", Toast.LENGTH_LONG).show();
            return null;
        }

        return output;
    }

    private void gotoOpenZQD()
    {
        applyDialog.show("请确认是否自启动开关！");
        applyDialog.setOnConfirmResult(new FloatWindowManager.OnConfirmResult()
        {
            @Override
            public void confirmResult(boolean isOk)
            {
                if (isOk)
                {
                    MobileInfoUtils.jumpStartInterface(ShowVideoInPhoneActivity.this);
                }
            }
        });
    }

    private void initVideoEncode()
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Playback pauses while the screen is hidden and restarts in onResume.
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mediaPlayer!=null)
        {
            mediaPlayer.start();
        }

        // The flag is cleared first so that a later resume does not check again. After a 1000 ms
        // wait on a background thread, openXFC_succeed checks the permission on the UI thread.
        if (is_goto_xfc)
        {
            is_goto_xfc=false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    openXFC_succeed();
                }
            }).start();
        }
    }

    private void openXFC_succeed()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With the permission granted the ring is set through save(false). Otherwise a
                // toast explains that the floating window is needed.
                if (FloatWindowManager.getInstance().checkPermission(ShowVideoInPhoneActivity.this))
                {
                    save(false);
                }else
                {
                    Toast.makeText(ShowVideoInPhoneActivity.this,"打开悬浮窗开关才能设置视频铃音",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves data null. The resulting exception is caught, and the same "pick
        // a contact" toast appears as when no number is found.
        if ( requestCode == 3 )// 选择联系人
        {
            try
            {
                final Uri uri = data.getData();
                String num = null;
                Cursor c = getContentResolver().query( uri, null, null, null, null );
                // If the cursor has several rows, the number from the last row wins.
                while(c.moveToNext())
                {
                    num = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                c.close();

                if (num != null)
                {
                    // Dashes are stripped before storing the number, e.g. "555-0100" becomes
                    // "5550100".
                    phone = num.replaceAll("-", "");
                    gotoOpenXFC();
                }else
                {
                    Toast.makeText(this,"请选择一个联系人",Toast.LENGTH_LONG).show();
                }
            } catch ( Exception e )
            {
                Toast.makeText(this,"请选择一个联系人",Toast.LENGTH_LONG).show();
            }
        }else if (requestCode==1)
        {
            openXFC_succeed();
        }else if (requestCode==2)
        {
            save(false);
        }
    }

    private void show_img_list()
    {
        // Must be true before the thread starts, or the loop would exit at once.
        is_run_img=true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (is_run_img)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again on the UI thread so that no image loads after
                            // onDestroy clears the flag.
                            if (!is_run_img) return;
                            Glide.with(ShowVideoInPhoneActivity.this)
                                    .load(img_list.get(img_num))
                                    .into(show_video_in_phone_img);//加载一张图片到控件上
                        }
                    });

                    try
                    {
                        // Each image stays up for 4000 ms. With three images the order is 0, 1, 2,
                        // 0, and so on.
                        Thread.sleep(4000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    img_num++;

                    if (img_num == img_list.size())
                    {
                        img_num=0;
                    }
                }
            }
        }).start();
    }

    private void initTextureview()
    {
        show_video_in_phone_textureview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
            {
                // On the first call the player is built, bound to a Surface on this texture and
                // prepared asynchronously. Later calls come after the texture was destroyed, so
                // they only bind a new Surface and resume.
                if (mediaPlayer == null)
                {
                    mSurface = new Surface(surface);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setSurface(mSurface);

                    try
                    {
                        mediaPlayer.setDataSource(video_path);
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            @Override
                            public void onPrepared(MediaPlayer mp)
                            {
                                // Sizing waits for onPrepared because the video's dimensions are
                                // known only then.
                                VideoUtil.adaptiveSize(ShowVideoInPhoneActivity.this, mediaPlayer, show_video_in_phone_textureview);
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // Restarting on completion makes the preview loop forever.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            mediaPlayer.start();
                        }
                    });
                } else
                {
                    mSurface = new Surface(surface);
                    mediaPlayer.setSurface(mSurface);
                    mediaPlayer.start();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
            {

            }

            // The player is detached and the Surface built from the texture is released;
            // returning true lets the view release the SurfaceTexture.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.setSurface(null);
                }
                if (mSurface != null)
                {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface)
            {

            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the slideshow loop, and the thread exits after its current sleep.
        is_run_img=false;
        if (mediaPlayer != null)
        {
            try
            {
                // MediaPlayer.stop throws IllegalStateException in some states, e.g. while still
                // preparing. It is caught so that release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            if (mSurface != null)
            {
                mSurface.release();
            }
            mSurface=null;
        }
    }

    private void saveVideo(boolean is_save)
    {
    }
}
