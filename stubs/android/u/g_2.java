// Stand-in for androidx.core.os.TraceCompat (compiler name u.g_2): the static int a read around
// trace sections.
package u;

public final class g_2 {
    public static int a;
}
