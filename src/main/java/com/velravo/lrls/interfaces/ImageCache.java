/*
 * Gets and stores bitmaps, each keyed by its URL string.
 */
package com.velravo.lrls.interfaces;

import android.graphics.Bitmap;

public interface ImageCache {
	Bitmap getBitmap(String url);

	void putBitmap(String url, Bitmap bitmap);
}
