package com.velravo.lrls.activity5.handle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.velravo.lrls.util.DisplayUtil;

/**
 * Builds the share poster of a music-sign page.
 */
public class ImageHandler {

    /**
     * The poster: the page background over the whole poster, the page picture (303 x 489 dp) on it,
     * and below a white strip with the app logo on the left and the QR code of the share link on
     * the right. Any missing bitmap is left out.
     */
    public static Bitmap creatShareBitmap(Context context, Bitmap bg, Bitmap img, Bitmap logo, Bitmap qr) {
        int margin = DisplayUtil.dp2px(context, 16);
        int imgW = DisplayUtil.dp2px(context, 303);
        int imgH = DisplayUtil.dp2px(context, 489);
        int stripH = DisplayUtil.dp2px(context, 90);
        int width = imgW + margin * 2;
        int height = imgH + margin * 2 + stripH;

        Bitmap poster = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        canvas.drawColor(Color.WHITE);
        if (bg != null) {
            canvas.drawBitmap(bg, null, new Rect(0, 0, width, height - stripH), null);
        }
        if (img != null) {
            canvas.drawBitmap(img, null, new Rect(margin, margin, margin + imgW, margin + imgH), null);
        }
        int stripTop = height - stripH;
        int side = stripH - margin;
        if (logo != null) {
            int logoW = side * logo.getWidth() / Math.max(1, logo.getHeight());
            int top = stripTop + margin / 2;
            canvas.drawBitmap(logo, null, new Rect(margin, top, margin + logoW, top + side), null);
        }
        if (qr != null) {
            int top = stripTop + margin / 2;
            canvas.drawBitmap(qr, null, new Rect(width - margin - side, top, width - margin, top + side), null);
        }
        return poster;
    }
}
