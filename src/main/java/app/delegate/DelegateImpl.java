/*
 * Concrete UiDelegate that only holds the Context it was made with.
 */
package app.delegate;

import android.content.Context;

public final class DelegateImpl extends UiDelegate {
    public final Context context;

    public DelegateImpl(Context context) {
        this.context = context;
    }
}
