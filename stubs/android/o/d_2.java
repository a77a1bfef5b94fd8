// Stand-in for androidx.core.app.ActivityRecreator.LifecycleCheckCallbacks (compiler name o.d_2):
// holds the activity a and the token b being recreated; the callbacks do nothing.
package o;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class d_2 implements Application.ActivityLifecycleCallbacks {
    public final Activity a;
    public Object b;

    public d_2(Activity a) {
        this.a = a;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
