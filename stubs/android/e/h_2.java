// Stand-in for the AndroidX class compiled as e.h_2 (the files show only its static b(self), which
// BackgroundTask case 4 runs): holds a Runnable a; b(h) counts the call in c and runs it.
package e;

public class h_2 {
    public final Runnable a;
    public int c;

    public h_2(Runnable a) {
        this.a = a;
    }

    public static void b(h_2 h) {
        h.c++;
        if (h.a != null) {
            h.a.run();
        }
    }
}
