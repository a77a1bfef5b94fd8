// Stand-in for androidx.emoji2.text.MetadataRepo (compiler name t_2): holds the typeface a and the
// font metadata buffer b.
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public class t_2 {
    public final Typeface a;
    public final ByteBuffer b;

    public t_2(Typeface a, ByteBuffer b) {
        this.a = a;
        this.b = b;
    }
}
