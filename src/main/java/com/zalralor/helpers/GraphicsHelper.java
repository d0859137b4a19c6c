package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class GraphicsHelper {

	/**
	 * The part of the image that a header of width x height shows below an offset of (x, y): the
	 * image is scaled to (x + width) x (y + height) and that part is cut out, then blurred with a
	 * box blur of the given radius (a horizontal and a vertical pass).
	 */
	public static Bitmap blur(Context context, Bitmap bitmap, int radius, int width, int height, int x, int y) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, x + width, y + height, true);
		Bitmap cropped = Bitmap.createBitmap(scaled, x, y, width, height);
		int[] pixels = new int[width * height];
		cropped.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] pass = new int[pixels.length];
		boxBlur(pixels, pass, width, height, radius, 1, width);
		boxBlur(pass, pixels, height, width, radius, width, 1);
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Averages each pixel with its neighbours up to radius away along one direction: lines of
	 * length pixels, step apart within a line, lineStep apart between lines. Edges repeat.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		int window = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int leaving = in[start + clamp(i - radius, length) * step];
				int entering = in[start + clamp(i + radius + 1, length) * step];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
				g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
				b += (entering & 0xFF) - (leaving & 0xFF);
			}
		}
	}

	private static int clamp(int i, int length) {
		return Math.max(0, Math.min(length - 1, i));
	}
}
