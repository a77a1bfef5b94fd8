// Stand-in for androidx.fragment.app.FragmentManager (compiler name o_2): holds the back stack and
// the fields BackPressHandler reads, and records the calls it is given in calls.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;

public class o_2 {
    /** The manager's OnBackPressedCallback: a is "enabled". */
    public static final class BackCallback {
        public boolean a;
    }

    /** The FragmentStore: b maps fragment ids to active fragments (null once removed). */
    public static final class Store {
        public final HashMap b = new HashMap();
    }

    /** The OnBackPressedDispatcher: b() hands the back press on; it counts them. */
    public static final class Dispatcher {
        public int backPresses;

        public void b() {
            backPresses++;
        }
    }

    public final BackCallback g = new BackCallback();
    public final Store c = new Store();
    public final Dispatcher f = new Dispatcher();
    /** The back stack's records, top last. */
    public ArrayList d = new ArrayList();
    /** Records being popped, and a flag per record. */
    public final ArrayList B = new ArrayList();
    public final ArrayList C = new ArrayList();
    /** "Executing actions". */
    public boolean b;
    /** Names of the calls made, in order, e.g. "f(true)", "j", "a". */
    public final ArrayList calls = new ArrayList();
    /** Every record handed to j. */
    public final ArrayList executed = new ArrayList();

    public void f(boolean z) {
        calls.add("f(" + z + ")");
    }

    public void e(boolean z) {
        calls.add("e(" + z + ")");
    }

    public void j(ArrayList records, ArrayList isPop) {
        calls.add("j");
        executed.addAll(records);
    }

    /** Cleanup after executing: empties B and C and clears b. */
    public void a() {
        calls.add("a");
        B.clear();
        C.clear();
        b = false;
    }

    public void k() {
        calls.add("k");
    }
}
