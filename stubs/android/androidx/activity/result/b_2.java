// Stand-in for androidx.activity.result.ActivityResultCallback (compiler name b_2): a(result).
package androidx.activity.result;

public interface b_2 {
    void a(Object obj);
}
