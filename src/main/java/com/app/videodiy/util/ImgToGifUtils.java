/*
 * Turns a list of image paths into one GIF file on a background thread. After the header and
 * shared palette are written, drawFrame letterboxes each path into a width x height bitmap,
 * colorIndex maps it pixel by pixel, and writeFrame stores it through one reused LzwEncoder; a
 * trailer byte ends the file. The buffers and the encoder are reused, so frames go strictly in
 * order.
 */
package com.app.videodiy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Makes an endlessly looping animated GIF of pictures, one picture every four seconds (the pace
 * of the slideshow preview). Each picture is fitted into width x height on black, and its colours
 * are mapped to a fixed 6x7x6 palette.
 */
public class ImgToGifUtils {
    /** Frame time in hundredths of a second. */
    private static final int FRAME_DELAY = 400;

    public interface ImgToGifListener {
        void succeed();

        void failed();
    }

    /**
     * Writes the GIF on a worker thread; the listener is called on that thread.
     */
    public static void createGif(final String outputFile, final List<String> imgList, final int width, final int height,
                                 final ImgToGifListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(outputFile);
                try {
                    // Empty input or a zero size is thrown so it takes the same path as a write
                    // error: the partial file is deleted and failed() is called.
                    if (imgList == null || imgList.isEmpty() || width <= 0 || height <= 0) {
                        throw new IOException("nothing to encode");
                    }
                    file.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        writeHeader(out, width, height);
                        int[] pixels = new int[width * height];
                        byte[] indexed = new byte[width * height];
                        LzwEncoder encoder = new LzwEncoder();
                        for (String path : imgList) {
                            Bitmap frame = drawFrame(path, width, height);
                            frame.getPixels(pixels, 0, width, 0, 0, width, height);
                            frame.recycle();
                            for (int i = 0; i < pixels.length; i++) {
                                indexed[i] = (byte) colorIndex(pixels[i]);
                            }
                            writeFrame(out, encoder, indexed, width, height);
                        }
                        out.write(0x3B);
                    } finally {
                        out.close();
                    }
                    listener.succeed();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    listener.failed();
                }
            }
        }).start();
    }

    private static Bitmap drawFrame(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Finds the largest power-of-two sample size whose decode still covers width x height, so
        // the later scaling only shrinks. Example: 4000x3000 for 480x360 steps 1, 2, 4, 8 and
        // stops because 4000/16 = 250 < 480, giving a 500x375 decode.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        if (picture == null) {
            throw new IOException("cannot decode " + path);
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        // Fits by the tighter axis without cropping: a 500x500 decode into 480x360 gives scale
        // 0.72, a 360x360 image at left = 60, top = 0, with black bars at the sides.
        float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
        int w = Math.round(picture.getWidth() * scale);
        int h = Math.round(picture.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(picture, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        picture.recycle();
        return frame;
    }

    /** Index in the 6x7x6 palette: 6 levels of red, 7 of green, 6 of blue. */
    private static int colorIndex(int color) {
        // Rounds each channel to its nearest level, 0..5 or 0..6; grey (200,200,200) gives r = 4,
        // g = 5, b = 4.
        int r = (Color.red(color) * 5 + 127) / 255;
        int g = (Color.green(color) * 6 + 127) / 255;
        int b = (Color.blue(color) * 5 + 127) / 255;
        // Packs the levels into 0..251: (200,200,200) becomes 4*42 + 5*6 + 4 = 202, whose palette
        // entry is (204,212,204).
        return r * 42 + g * 6 + b;
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // Also sets a colour resolution of 7; the two zeros after it are the background colour
        // index and the pixel aspect ratio.
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            if (i < 252) {
                // Inverse of colorIndex: i/42 is the red level, i/6%7 the green and i%6 the blue,
                // each stretched back to 0..255; slots 252..255 stay black.
                out.write((i / 42) * 255 / 5);
                out.write((i / 6 % 7) * 255 / 6);
                out.write((i % 6) * 255 / 5);
            } else {
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        // Loop for ever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A loop count of 0, little-endian, means repeat without end; the last 0 ends the block.
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    private static void writeFrame(OutputStream out, LzwEncoder encoder, byte[] indexed, int width, int height) throws IOException {
        // Graphic control extension with no transparency and no disposal method, followed by the
        // delay, a transparent index of 0 and the terminator.
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        writeShort(out, FRAME_DELAY);
        out.write(0);
        out.write(0);
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // No local colour table and no interlace; a minimum code size of 8 matches CLEAR = 256 and
        // END = 257.
        out.write(0);
        out.write(8);
        byte[] data = encoder.encode(indexed);
        // Compressed data goes out in length-prefixed sub-blocks of at most 255 bytes; the zero
        // written after them ends the frame.
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** GIF variant of LZW for 8-bit pixels: codes of 9 to 12 bits, written low bit first. */
    private static class LzwEncoder {
        private static final int CLEAR = 256;
        private static final int END = 257;
        private static final int MAX_CODES = 4096;

        /**
         * Dictionary keyed by (prefix code << 8) | next byte, 4096*256 ints per array; a slot
         * counts only while its stamp equals the current stamp.
         */
        private final int[] codes = new int[MAX_CODES << 8];
        private final int[] stamps = new int[MAX_CODES << 8];
        private int stamp = 0;
        private int nextCode;
        private int bits;
        private int maxCode;
        private boolean clearFlag;
        private int bitBuffer;
        private int bitCount;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] encode(byte[] pixels) {
            // A new stamp invalidates every entry left by the previous frame without clearing the
            // arrays.
            stamp++;
            bytes.reset();
            bitBuffer = 0;
            bitCount = 0;
            clearFlag = false;
            nextCode = END + 1;
            bits = 9;
            maxCode = (1 << bits) - 1;
            output(CLEAR);
            int prefix = pixels[0] & 0xFF;
            for (int i = 1; i < pixels.length; i++) {
                int c = pixels[i] & 0xFF;
                int key = (prefix << 8) | c;
                // The string prefix+c is already known, so it keeps growing; a prefix is emitted
                // only when the string is new.
                if (stamps[key] == stamp) {
                    prefix = codes[key];
                    continue;
                }
                output(prefix);
                prefix = c;
                if (nextCode < MAX_CODES) {
                    codes[key] = nextCode++;
                    stamps[key] = stamp;
                } else {
                    // All 4096 codes are used: a new stamp empties the dictionary and CLEAR tells
                    // the decoder to reset as well.
                    stamp++;
                    nextCode = END + 1;
                    clearFlag = true;
                    output(CLEAR);
                }
            }
            output(prefix);
            output(END);
            if (bitCount > 0) {
                bytes.write(bitBuffer & 0xFF);
            }
            return bytes.toByteArray();
        }

        private void output(int code) {
            // Codes are packed low bit first, above the bits already waiting; whole bytes leave
            // from the bottom of the buffer.
            bitBuffer |= code << bitCount;
            bitCount += bits;
            while (bitCount >= 8) {
                bytes.write(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            // A width change applies after the current code. With 9 bits maxCode is 511, so once
            // nextCode reaches 512 the next code is still written in 9 bits and later ones in 10.
            // A CLEAR is written at the old width, then the width returns to 9.
            if (nextCode > maxCode || clearFlag) {
                if (clearFlag) {
                    bits = 9;
                    maxCode = (1 << bits) - 1;
                    clearFlag = false;
                } else {
                    bits++;
                    // At 12 bits maxCode is 4096, which nextCode never exceeds because encode
                    // stops adding at MAX_CODES, so the width never passes 12.
                    maxCode = bits == 12 ? MAX_CODES : (1 << bits) - 1;
                }
            }
        }
    }
}
