package app.widget;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Puts a loaded typeface on the TextView it was made for.
 */
public final class TypefaceApplier {
    public final TextView view;

    public TypefaceApplier(TextView view) {
        this.view = view;
    }

    public void applyTypeface(Typeface typeface) {
        view.setTypeface(typeface);
    }
}
