// Stand-in for androidx.core.app.ActivityRecreator's posted runnables (compiler name o.c_2):
// mode 0 hands the token to the callbacks, mode 1 unregisters the callbacks from the application.
package o;

import android.app.Application;

public final class c_2 implements Runnable {
    public final Application a;
    public final d_2 b;
    public final int c;
    public final Object d;

    public c_2(d_2 callbacks, int mode, Object token) {
        this.a = null;
        this.b = callbacks;
        this.c = mode;
        this.d = token;
    }

    public c_2(Application application, d_2 callbacks, int mode, boolean z) {
        this.a = application;
        this.b = callbacks;
        this.c = mode;
        this.d = z;
    }

    @Override
    public void run() {
        if (c == 0) {
            b.b = d;
        } else {
            a.unregisterActivityLifecycleCallbacks(b);
        }
    }
}
