/*
 * Turns a bitmap into text: it is scaled to the given size, JPEG-encoded, then Base64-encoded.
 */
package com.mitaro.aidoor.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /**
     * 将图片缩放到指定宽高后转成JPEG的Base64字符串
     */
    public static String BitmapToBase64(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves out the line breaks that Base64's default mode inserts every 76
        // characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
