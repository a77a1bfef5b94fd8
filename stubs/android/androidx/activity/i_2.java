// Stand-in for androidx.activity.ComponentActivity's ReportFullyDrawnExecutor (compiler name i_2):
// holds the pending Runnable b.
package androidx.activity;

public class i_2 {
    public Runnable b;
}
