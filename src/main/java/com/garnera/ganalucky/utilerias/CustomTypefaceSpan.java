/*
 * Span that puts a given Typeface object on the paint; the family name only goes to the
 * TypefaceSpan base.
 */
package com.garnera.ganalucky.utilerias;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws the spanned text with the given typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        aplicar(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring and drawing set the same typeface, so laid-out widths match the drawn glyphs.
        aplicar(paint);
    }

    private void aplicar(Paint paint) {
        paint.setTypeface(typeface);
    }
}
