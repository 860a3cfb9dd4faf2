package com.pririrex.libs.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import bratania.android.res.Font;

/**
 * Bitmap helpers.
 */
public final class Bitmaps {

    private Bitmaps() {
    }

    /**
     * Draws <var>text</var> with <var>paint</var> into a new bitmap just big enough for it, with
     * the padding and offsets of <var>font</var> (ratios of the text size).
     */
    public static Bitmap drawText(String text, Font font, TextPaint paint) {
        final float size = paint.getTextSize();
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        final float width = paint.measureText(text)
                + (font.paddingLeft + font.paddingRight) * size;
        final float height = metrics.descent - metrics.ascent
                + (font.paddingTop + font.paddingBottom) * size;
        final Bitmap result = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width)),
                Math.max(1, (int) Math.ceil(height)), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawText(text, (font.paddingLeft + font.dx) * size,
                (font.paddingTop + font.dy) * size - metrics.ascent, paint);
        return result;
    }
}
