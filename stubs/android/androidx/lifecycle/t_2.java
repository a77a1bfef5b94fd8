// Stand-in for androidx.lifecycle.LifecycleRegistry (compiler name t_2): d(event) records the
// event in events.
package androidx.lifecycle;

import java.util.ArrayList;

public class t_2 {
    public final ArrayList events = new ArrayList();

    public void d(l_2 event) {
        events.add(event);
    }
}
