// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (compiler name z_2): a started count,
// b resumed count, c pause sent, d stop sent, f the registry.
package androidx.lifecycle;

public class z_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final t_2 f = new t_2();
}
