/*
 * Copies a bitmap's pixels into a 16-bit-per-pixel array, keeping its size, and frees the bitmap.
 */
package app.scene;

import android.graphics.Bitmap;

public class TextureData {
	short[] pixels = null;
	int width, height;
	public TextureData(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// One int per pixel; a 256x256 bitmap gives 65536 entries, later kept as 2-byte shorts.
		int[] pixelArray = new int[width * height];
		bitmap.getPixels(pixelArray, 0, bitmap.getWidth(), 0, 0,
				bitmap.getWidth(), bitmap.getHeight());
		// The bitmap is recycled here, so the caller must not use it afterward.
		bitmap.recycle();
		pixels = new short[pixelArray.length];
		// Swaps red and blue, then packs the pixel as RGB565.
		for (int ix = 0; ix < pixelArray.length; ++ix) {
			int pixel = pixelArray[ix];
			pixels[ix] = (short) ((((pixel & 0xff) << 16
					| (pixel & 0xff00ff00) | (pixel >> 16 & 0xff)) >> 16 & 0xff) >> 3 << 0
					| ((((pixel & 0xff) << 16 | (pixel & 0xff00ff00) | (pixel >> 16 & 0xff)) >> 0 & 0xff) >> 3 << 11)
					| (((pixel & 0xff) << 16 | (pixel & 0xff00ff00) | (pixel >> 16 & 0xff)) >> 8 & 0xff) >> 2 << 5);
		}
	}
	/**
	 * Drops the pixel data and sets the size to zero.
	 */
	public void clear() {
		pixels = null;
		width = 0;
		height = 0;
	}
}
