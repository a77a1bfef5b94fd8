/*
 * Static helpers that make a PrecomputedText.Params.Builder from a TextPaint and call build on
 * such a builder.
 */
package app.ui.listeners;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextLayoutHelper {
    public static PrecomputedText.Params.Builder createBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
