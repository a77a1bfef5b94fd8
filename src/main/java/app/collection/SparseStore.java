package app.collection;

/**
 * Values stored by int key; size of them are in use, from the start of values.
 */
public final class SparseStore {
    public int size;
    public Object[] values = new Object[10];
}
