// Stand-in for androidx.lifecycle.ViewModel (compiler name H_2): a() is onCleared().
package androidx.lifecycle;

public class H_2 {
    public void a() {
    }
}
