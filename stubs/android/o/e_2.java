// Stand-in for androidx.core.app.ActivityRecreator (compiler name o.e_2): its reflection handles,
// null here (b mainThread field, c token field, d and e performStopActivity, f requestRelaunchActivity),
// and the main-thread Handler g.
package o;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class e_2 {
    public static Field b;
    public static Field c;
    public static Method d;
    public static Method e;
    public static Method f;
    public static final Handler g = new Handler(Looper.getMainLooper());
}
