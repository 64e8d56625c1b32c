/*
 * Rounds a bitmap's corners by drawing an opaque rounded-rectangle mask and then painting the
 * bitmap over it with SRC_IN.
 */
package com.ralvano.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtils {

    /**
     * A copy of the bitmap with its corners rounded (radius a quarter of the shorter side).
     */
    public static Bitmap roundCorners(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the clipped corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For a 200×120 bitmap the radius is 120 / 4 = 30.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask is already drawn, which clears the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
