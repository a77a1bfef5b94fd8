// Stand-in for androidx.core.provider.FontsContractCompat.FontInfo (compiler name v.h_2): the font
// file's Uri a and the result code e (0 OK, 1 font not found, 2 unavailable).
package v;

import android.net.Uri;

public class h_2 {
    public final Uri a;
    public final int e;

    public h_2(Uri a, int e) {
        this.a = a;
        this.e = e;
    }
}
