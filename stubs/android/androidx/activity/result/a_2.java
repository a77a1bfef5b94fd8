// Stand-in for androidx.activity.result.ActivityResult (compiler name a_2): the result code a and
// the data Intent b.
package androidx.activity.result;

import android.content.Intent;

public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }
}
