/*
 * Small bitmap helpers. One renders a bitmap through CircleDrawable into a new ARGB_8888 bitmap.
 * One decodes a Base64 string into a Bitmap. One makes a half-transparent copy of a bitmap.
 */
package com.solmetro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

public class BitmapUtils    {

    public static Bitmap drawableToBitmap(Bitmap src)    {
        CircleDrawable drawable = new CircleDrawable(src);
        // The output size comes from the drawable's intrinsic size, not from src directly. The
        // bounds are set to the same rectangle so the drawing fills the whole bitmap.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeBase64(String base64Image)   {
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return image;
    }

    public static Bitmap makeTranslucent(Bitmap bitmap) {
        Bitmap translucentBitmap = Bitmap.createBitmap(bitmap.getWidth(),
            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(translucentBitmap);
        Paint paint = new Paint();
        // Alpha runs from 0 to 255, so 128 draws the source at about half opacity onto the new,
        // fully transparent bitmap.
        paint.setAlpha(128);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return translucentBitmap;
    }
}
