// Stand-in for a lazy-initializer lambda of androidx.activity.ComponentActivity (compiler name k_2):
// a FragmentStateHolder (Function0) whose invoke() returns what its Supplier computes.
package androidx.activity;

import functions.FragmentStateHolder;

import java.util.function.Supplier;

public final class k_2 implements FragmentStateHolder {
    public final Supplier a;

    public k_2(Supplier a) {
        this.a = a;
    }

    @Override
    public Object invoke() {
        return a.get();
    }
}
