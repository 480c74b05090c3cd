/*
 * Draws options.text centred on a transparent ARGB bitmap of options.width by options.height and
 * writes it to path as a PNG. A failed write is only logged, and the bitmap is recycled in either
 * case.
 */
package com.welnerix.paperback.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a line of text, centred, on a transparent bitmap and saves it as a PNG for the engine.
 */
public class TextRenderer {
	public static void renderToFile(String path, RenderOptions options) {
		Bitmap bitmap = Bitmap.createBitmap(options.width, options.height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(options.alpha, options.red, options.green, options.blue));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(options.height * 0.6f);
		// Ascent is negative and descent positive, so this centres the glyph box vertically: for
		// height 128, ascent -70 and descent 18, the baseline is (128 + 70 - 18) / 2 = 90.
		float baseline = (options.height - paint.ascent() - paint.descent()) / 2f;
		new Canvas(bitmap).drawText(options.text, options.width / 2f, baseline, paint);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("TextRenderer", "cannot write " + path, e);
		} finally {
			bitmap.recycle();
		}
	}
}
