/*
 * Computes a value at most once, on the first getValue call, using the stored initializer.
 * Double-checked locking makes concurrent callers share one result. The value field starts at the
 * UNINITIALIZED marker, and both getValue and toString compare against it.
 */
package R;

import androidx.activity.k_2;
import functions.FragmentStateHolder;
import internal.Intrinsics;

import java.io.Serializable;

public final class SafeLazy implements Serializable {
    public FragmentStateHolder initializer;
    public volatile Object value;
    public final Object lock = this;

    public SafeLazy(k_2 initializer) {
        this.initializer = initializer;
        this.value = UninitializedMarker.UNINITIALIZED;
    }

    public final Object getValue() {
        Object result = this.value;
        UninitializedMarker marker = UninitializedMarker.UNINITIALIZED;
        if (result != marker) {
            return result;
        }
        // Double-checked initialization under the lock
        synchronized (this.lock) {
            // Re-read under the lock, because another thread may have finished initializing while
            // this one waited.
            result = this.value;
            if (result == marker) {
                FragmentStateHolder currentInitializer = this.initializer;
                Intrinsics.checkNotNull(currentInitializer);
                result = currentInitializer.invoke();
                this.value = result;
                // Dropping the initializer releases what it references; once the marker is
                // replaced it is never read again.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        return this.value != UninitializedMarker.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
