/*
 * Applies a typeface loaded from an asset font to the text it covers. The font is read once, in
 * the constructor, and both measuring and drawing use it, so line widths match the glyphs drawn.
 */
package meltatec.appreciate.be.meltatec.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets the typeface loaded from an asset font on the text it covers.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String asset) {
        typeface = Typeface.createFromAsset(context.getAssets(), asset);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
