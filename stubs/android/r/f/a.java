// Stand-in for androidx.core.graphics.TypefaceCompat (compiler name r.f.a): o(context, fonts, style)
// loads the first font whose result code is OK from its file, or gives null when it can't.
package r.f;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public final class a {
    public static Typeface o(Context context, v.h_2[] fonts, int style) {
        for (v.h_2 font : fonts) {
            if (font == null || font.e != 0 || font.a == null || font.a.getPath() == null) {
                continue;
            }
            File file = new File(font.a.getPath());
            if (!file.isFile()) {
                return null;
            }
            try {
                Typeface typeface = Typeface.createFromFile(file);
                return style == 0 || typeface == null ? typeface : Typeface.create(typeface, style);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
