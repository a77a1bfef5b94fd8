// Stand-in for androidx.fragment.app.BackStackRecord (compiler name a_2): one back-stack entry,
// nothing more.
package androidx.fragment.app;

public class a_2 {
}
