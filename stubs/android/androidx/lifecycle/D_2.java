// Stand-in for the default initializer lambda of androidx.lifecycle.viewmodel.ViewModelInitializer
// (compiler name D_2): the shared instance a.
package androidx.lifecycle;

public final class D_2 {
    public static final D_2 a = new D_2();
}
