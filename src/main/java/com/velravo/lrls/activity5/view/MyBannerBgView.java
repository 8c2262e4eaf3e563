/*
 * An ImageView that draws a blurred copy of a supplied bitmap, faded from top to bottom.
 * initBitmap runs the blur and the alpha fade on a new thread and stores the result in myBitmap.
 * It then sends a handler message that invalidates the view. onDraw paints only that stored bitmap
 * and never calls super, so the ImageView's own drawable is not drawn.
 */
package com.velravo.lrls.activity5.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.velravo.lrls.R;
import com.velravo.lrls.util.ImageFilter;

public class MyBannerBgView extends AppCompatImageView {
    private Bitmap myBitmap;
    private boolean is_get_Bitmap = false;
    private Context context;

    public MyBannerBgView(Context context) {
        super(context);
        this.context = context;
    }

    public MyBannerBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDrawable(attrs);
    }

    public MyBannerBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDrawable(attrs);
    }

    private void initDrawable(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyBannerBgView);
        typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until initBitmap has finished.
        if (myBitmap != null) {
            Log.e("iiiiiiiiiiiiiii", "initBitmap3");
            int left = 0;
            int top = 0;
            Paint paint = new Paint();
            // src and dst are the same view-sized rectangle, so the bitmap's top-left region is
            // drawn 1:1 without scaling.
            Rect src = new Rect();
            src.set(left, top,getWidth(), getHeight());
            Rect dst = new Rect();
            dst.set(left, top, getWidth(), getHeight());
            canvas.drawBitmap(myBitmap, src, dst, paint);
        }
    }

    /**
     * Returns at once. The result appears only after the worker finishes and myHandler triggers a
     * redraw. changeColor recycles whatever bitmap blurBitmap returns.
     */
    public void initBitmap(Bitmap myBitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap2 = ImageFilter.blurBitmap(context, myBitmap, 20, 0.8f);
                MyBannerBgView.this.myBitmap = changeColor(bitmap2);
                myHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created on the thread that builds the view; every message just schedules a redraw and its
     * contents are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postInvalidate();
        }
    };

    /**
     * Keeps each pixel's RGB and replaces its alpha by row. With h = 100, row 0 gets 255, row 50
     * gets (int)127.5 = 127 and row 99 gets (int)2.55 = 2, so the last row is never fully zero.
     */
    private Bitmap changeColor(Bitmap oldBitmap) {
        int w = oldBitmap.getWidth();
        int h = oldBitmap.getHeight();
        //开辟一个用于保存新颜色值的数组
        int[] arrayNewColor = new int[h * w];
        int pt = 0;
        for (int i = 0; i < h; i++) {//行扫描
            for (int j = 0; j < w; j++) {//列扫描
                int color = oldBitmap.getPixel(j, i);
                // alpha fades from opaque at the top to transparent at the bottom
                int a = (int) (255 * ((float) (h - i) / h));
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                //把新颜色值保存在新颜色数组中
                arrayNewColor[pt] = Color.argb(a, r, g, b);
                pt++;//数组游标+1
            }
        }
        // The input is recycled here, so the caller must not use it afterwards.
        oldBitmap.recycle();//回收原来Bitmap位图空间
        //根据新颜色值的数组生成新的Bitmap位图
        return Bitmap.createBitmap(arrayNewColor, w, h,
                Bitmap.Config.ARGB_4444);
    }

    //Drawable转为Bitmap
    private Bitmap drawableToBitamp(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w;
            if (drawable.getIntrinsicWidth() <= 0) {
                w = getWidth();
            } else {
                w = drawable.getIntrinsicWidth();
            }
            int h;
            if (drawable.getIntrinsicHeight() <= 0) {
                h = getHeight();
            } else {
                h = drawable.getIntrinsicHeight();
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }

}
