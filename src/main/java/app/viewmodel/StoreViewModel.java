package app.viewmodel;

import androidx.lifecycle.H_2;

import app.background.StoreEntries;
import app.callbacks.MultiCallback;
import app.collection.SparseStore;

public final class StoreViewModel extends H_2 {

    public static final MultiCallback factory = new MultiCallback(3);

    public final SparseStore store;

    public StoreViewModel() {
        this.store = new SparseStore();
    }

    @Override
    public final void a() {
        SparseStore store = this.store;
        int i = store.size;
        Object[] values = store.values;
        if (i > 0) {
            StoreEntries.release(values[0]);
            throw null;
        }
        for (int i2 = 0; i2 < i; i2++) {
            values[i2] = null;
        }
        store.size = 0;
    }
}
