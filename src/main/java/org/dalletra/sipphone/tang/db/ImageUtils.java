/*
 * Draws white text with its baseline at x, y onto the bitmap from Bitmap.createBitmap(source) and
 * returns that bitmap.
 */
package org.dalletra.sipphone.tang.db;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ImageUtils {

	public static Bitmap getBitmap(Bitmap source, String text, int x, int y) {
		Bitmap result = Bitmap.createBitmap(source);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y, paint);
		return result;
	}
}
