/*
 * Renders a string to a bitmap, so a RemoteViews widget can show text in any typeface.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {

    /**
     * Draws the text in that typeface, pixel size and colour on a bitmap just big enough for it.
     */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // createBitmap rejects a zero width or height, so empty text still yields a 1-pixel
        // bitmap.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // top is negative, so a baseline at -top puts the highest glyph at row 0; with top -38 and
        // bottom 10 the bitmap is 48 high and the baseline at 38.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
