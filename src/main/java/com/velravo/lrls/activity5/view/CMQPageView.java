/*
 * Shows one music sign entry as a full-screen page: a background picture, a poster picture, a
 * title, and a bottom bar with a play button, a progress bar and a scrolling ring name. The
 * constructor inflates the layout, then either shows a placeholder poster when no entry is given
 * or calls init, which fills the text, starts two Volley image downloads and wires the click
 * listeners. The play button starts or resumes SimpleMusicPlayer through static calls, and the
 * player's callbacks drive the name scrolling, the progress bar and the advance to the next ring
 * through nextMusic. The downloaded bitmaps are kept in fields so the share button can build a
 * share image with a QR code from them.
 */
package com.velravo.lrls.activity5.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.app.videodiy.util.SystemTool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.handle.ImageHandler;
import com.velravo.lrls.activity5.util.SimpleMusicPlayer;
import com.velravo.lrls.activity5.util.ZXingUtils;
import com.velravo.lrls.model.MusicSignInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.DimenUtil;
import com.velravo.lrls.util.DisplayUtil;
import com.velravo.lrls.util.StatusBarUtil;

import java.net.URLEncoder;
import java.util.List;

public class CMQPageView extends RelativeLayout {

    private Context context;

    private MusicSignInfo musicSignInfo;

    private ImageView cmq_page_view_bg , cmq_page_view_img;

    private RelativeLayout cmq_page_view_img_rl , cmq_page_view_share;

    private TextView cmq_page_view_title , cmq_page_view_ring_name1 ,
            cmq_page_view_ring_name2 , cmq_page_view_ring_name3 , cmq_page_view_hb_txt;

    private LinearLayout cmq_page_view_ring_ll , cmq_page_view_bottom;

    private ImageView cmq_page_view_ring_img;

    private ProgressBar cmq_page_view_progress;

    private RequestQueue mRequestQueue;

    /**
     * Filled by the image download callbacks and read only when sharing; either stays null while
     * its download is pending or after it fails, because both error listeners do nothing.
     */
    private Bitmap cmq_page_view_bg_bm , cmq_page_view_img_bm;

    private List<RingInfo> ringList;

    /**
     * Tracks whether this page's button is in the playing state; it decides whether a tap on the
     * ring bar pauses or plays.
     */
    private boolean is_play = false;

    /**
     * Natural width in pixels of the first ring name label, set by initW; restView and move_view
     * use it as the label width for spacing and wrapping.
     */
    int width;

    /**
     * Index into ringList of the ring that plays next or is playing; nextMusic advances it and
     * wraps it to 0.
     */
    private int current_ring = 0;

    public CMQPageView(Context context, MusicSignInfo musicSignInfo) {
        super(context);

        View.inflate(context, R.layout.cmq_page_view, this);

        this.context = context;

        this.musicSignInfo = musicSignInfo;

        cmq_page_view_bg = (ImageView) findViewById(R.id.cmq_page_view_bg); //背景
        cmq_page_view_img = (ImageView) findViewById(R.id.cmq_page_view_img);
        cmq_page_view_img_rl = (RelativeLayout) findViewById(R.id.cmq_page_view_img_rl);
        cmq_page_view_title = (TextView) findViewById(R.id.cmq_page_view_title);
        cmq_page_view_ring_name1 = (TextView) findViewById(R.id.cmq_page_view_ring_name1);
        cmq_page_view_ring_name2 = (TextView) findViewById(R.id.cmq_page_view_ring_name2);
        cmq_page_view_ring_name3 = (TextView) findViewById(R.id.cmq_page_view_ring_name3);
        cmq_page_view_ring_img = (ImageView) findViewById(R.id.cmq_page_view_ring_img);
        cmq_page_view_ring_ll = (LinearLayout) findViewById(R.id.cmq_page_view_ring_ll);
        cmq_page_view_progress = (ProgressBar) findViewById(R.id.cmq_page_view_progress);
        cmq_page_view_share = (RelativeLayout) findViewById(R.id.cmq_page_view_share);
        cmq_page_view_hb_txt = (TextView) findViewById(R.id.cmq_page_view_hb_txt);
        cmq_page_view_bottom = (LinearLayout) findViewById(R.id.cmq_page_view_bottom);

        // The cast means this view must be built with an Activity context; any other Context
        // throws ClassCastException here.
        int statusHeight = StatusBarUtil.getStatusBarHeight((Activity) context); //获取状态栏高度

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
        // Pushes the poster area below the status bar plus 50 dp and ends it above the bottom bar,
        // so it fills the space between them.
        layoutParams.topMargin = statusHeight + DisplayUtil.dp2px(context , 50);
        layoutParams.addRule(RelativeLayout.ABOVE , R.id.cmq_page_view_bottom);
        cmq_page_view_img_rl.setLayoutParams(layoutParams);

        // Without an entry the page shows a fixed placeholder and hint text, and init is skipped,
        // so no downloads start and no click listeners are set. Alpha 0 hides the bottom bar but
        // keeps it in the layout, so the ABOVE rule still sizes the poster area.
        if(musicSignInfo == null) {
            cmq_page_view_hb_txt.setVisibility(View.VISIBLE);
            cmq_page_view_bg.setBackgroundResource(R.drawable.cmq_page_view_hb_bg);
            cmq_page_view_img.setBackgroundResource(R.drawable.cmq_page_view_hb);
            cmq_page_view_bottom.setAlpha(0f);
        } else {
            cmq_page_view_hb_txt.setVisibility(View.GONE);
            cmq_page_view_bottom.setAlpha(1);
            init();
        }
    }

    /**
     * Expects a non-empty ring list, since the first ring is read without a check; an empty list
     * throws IndexOutOfBoundsException.
     */
    private void init() {

        ringList = musicSignInfo.getRingList();

        cmq_page_view_title.setText(musicSignInfo.getName());
        // All three labels carry the same name so that, once spaced apart, they scroll as a
        // repeating marquee of one text.
        cmq_page_view_ring_name1.setText(musicSignInfo.getRingList().get(0).getRingName());
        cmq_page_view_ring_name2.setText(musicSignInfo.getRingList().get(0).getRingName());
        cmq_page_view_ring_name3.setText(musicSignInfo.getRingList().get(0).getRingName());

        // Measures the name's width before the first scroll step, so move_view has a width to wrap
        // against.
        initW();

        mRequestQueue = MyApplication.getRequestQueue();

        DisplayMetrics dm = SystemTool.getDisplayMetrics(context);

        // Volley scales the decoded background down to at most the screen size, and RGB_565 stores
        // 2 bytes per pixel instead of 4.
        ImageRequest imageRequest1 = new ImageRequest(
                musicSignInfo.getOuterPicture(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        cmq_page_view_bg_bm = response;
                        cmq_page_view_bg.setBackground(new BitmapDrawable(response));
                    }
                }, dm.widthPixels, dm.heightPixels, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mRequestQueue.add(imageRequest1);

        // These locals hide the width field, so the poster request is sized to 303 by 489 dp
        // without touching the label width.
        int height = DisplayUtil.dp2px(context , 489);
        int width = DisplayUtil.dp2px(context , 303);

        ImageRequest imageRequest2 = new ImageRequest(
                musicSignInfo.getPicture(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        cmq_page_view_img_bm = response;
                        cmq_page_view_img.setBackground(new BitmapDrawable(response));
                    }
                }, width , height , Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mRequestQueue.add(imageRequest2);

        setListener();
    }

    /**
     * Reports the result of a share with a toast; start and cancel are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private void setListener() {

        cmq_page_view_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(context , "81003");

                try {

                    // The name is URL-encoded twice, so the title query value holds an encoded
                    // form of the already encoded name.
                    String title = URLEncoder.encode(musicSignInfo.getName() , "utf-8");
                    String encode_string = URLEncoder.encode(title, "utf-8");
                    String http = "http://share.example:1001/cmh5/cm_tag.html?id="+musicSignInfo.getContentId()+"&title="+encode_string;

                    Bitmap bitmap_qr = ZXingUtils.createQRImage(http,180,180);

                    Bitmap logo_bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.v5_tip_bg);

                    // Combines background, poster, logo and QR code into one share bitmap; the two
                    // downloaded bitmaps may still be null here.
                    Bitmap bitmap = ImageHandler.creatShareBitmap(context , cmq_page_view_bg_bm , cmq_page_view_img_bm , logo_bitmap , bitmap_qr);
                    UMImage image = new UMImage(context, bitmap);//bitmap文件
                    new ShareAction((Activity) context).withMedia(image)
                            .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener).open();

                } catch (Exception e) {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        cmq_page_view_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(context , "81005");

                Intent intent = new Intent(context, MusicArticleDetaiActivity.class);
                intent.putExtra("newsId" , musicSignInfo.getContentId());
                intent.putExtra("name" , musicSignInfo.getName());
                context.startActivity(intent);

                // Stops the shared player and resets this page's button and progress before the
                // article screen takes over.
                SimpleMusicPlayer.stop();
                stop();
            }
        });

        cmq_page_view_ring_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only flips the state and icon; the ring index and player stay as they
                // are, so the next tap resumes.
                if(is_play) {
                    is_play = false;
                    cmq_page_view_ring_img.setBackgroundResource(R.drawable.v5_cmq_play_icon);
                    SimpleMusicPlayer.pause();
                } else {

                    MobclickAgent.onEvent(context , "81002");

                    is_play = true;
                    cmq_page_view_ring_img.setBackgroundResource(R.drawable.v5_cmq_pause_icon);
                    // A null player means nothing has been played yet or it was stopped, so
                    // playback starts at current_ring and the listener is set; otherwise the
                    // paused player is resumed.
                    if(SimpleMusicPlayer.mediaPlayer == null) {

                        SimpleMusicPlayer.play(ringList.get(current_ring).getRingingListenUrl());
                        SimpleMusicPlayer.setMusicPlayerListener(new SimpleMusicPlayer.MusicPlayerListener() {
                            @Override
                            public void onCompletion() {
                                // Both the end of a ring and a playback error move on to the next
                                // ring.
                                nextMusic();
                            }

                            @Override
                            public void error() {
                                nextMusic();
                            }

                            @Override
                            public void updateRange(final int currentPosition) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Each label wraps to sit behind the label before it in
                                        // the cycle 1, 3, 2, so the three stay in order as they
                                        // scroll left.
                                        move_view(cmq_page_view_ring_name1 , cmq_page_view_ring_name3);

                                        move_view(cmq_page_view_ring_name2 , cmq_page_view_ring_name1);

                                        move_view(cmq_page_view_ring_name3 , cmq_page_view_ring_name2);

                                        cmq_page_view_progress.setProgress(currentPosition);

                                    }
                                });
                            }

                            @Override
                            public void start(int max) {
                                // Sets the progress bar's range from the player so positions
                                // passed to updateRange fit it.
                                cmq_page_view_progress.setMax(max);
                            }
                        });

                    } else
                        SimpleMusicPlayer.reStart();

                }
            }
        });
    }

    /**
     * Wraps around the ring list: with 3 rings, index 2 becomes 3, equals the size and resets to
     * 0.
     */
    private void nextMusic() {

        current_ring++;

        if(current_ring == ringList.size()) current_ring = 0;

        // Stops the current ring before starting the next one.
        SimpleMusicPlayer.stop();
        SimpleMusicPlayer.play(ringList.get(current_ring).getRingingListenUrl());

        cmq_page_view_ring_name1.setText(musicSignInfo.getRingList().get(current_ring).getRingName());
        cmq_page_view_ring_name2.setText(musicSignInfo.getRingList().get(current_ring).getRingName());
        cmq_page_view_ring_name3.setText(musicSignInfo.getRingList().get(current_ring).getRingName());

        // Remeasures after the text change, before the labels are spaced, so both spacing and
        // wrapping use the new name's width.
        initW();

        // Puts the labels back at their start positions with the new width.
        restView();

    }

    private void initW() {
        // Unspecified specs measure the label at its natural size, not limited by its parent,
        // giving the full text width.
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        //重新测量
        cmq_page_view_ring_name1.measure(w, h);
        width = cmq_page_view_ring_name1.getMeasuredWidth();
    }

    private void restView() {

        // A width of 0 means the label has no measured text, so the labels keep their positions.
        if(width == 0) return;

        cmq_page_view_ring_name1.setX(0);

        // Places the labels one width plus a 15 dp gap apart; with a 100 px width and a 30 px gap
        // they start at 0, 130 and 260.
        cmq_page_view_ring_name2.setX(width + DimenUtil.dp2px(context , 15));

        cmq_page_view_ring_name3.setX((width + DimenUtil.dp2px(context , 15)) * 2);

    }

    /**
     * Resets only this view's playing state, progress and icon; it does not stop the player
     * itself.
     */
    public void stop() {
        is_play = false;
        cmq_page_view_progress.setProgress(0);
        cmq_page_view_ring_img.setBackgroundResource(R.drawable.v5_cmq_play_icon);
    }

    /**
     * Moves a label 2 px left per progress update; once it is fully off the left edge, it jumps to
     * one width plus the gap to the right of v2. With width 100, a label at -100 moves to -102,
     * which is less than -100, so it is placed 100 px plus the gap after v2.
     */
    private void move_view(View v , View v2) {

        v.setX(v.getX() - 2);
        if(v.getX() < -width)
            v.setX(v2.getX() + width + DimenUtil.dp2px(context , 15));

    }

}
