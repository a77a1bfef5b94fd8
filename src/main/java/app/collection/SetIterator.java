/*
 * Walks a List by position, and lets remove() delete the element last returned by stepping the
 * index back.
 */
package app.collection;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Index-based iterator over the elements of a list-backed set; remove() drops the last element
 * returned.
 */
public final class SetIterator implements Iterator {
    private final List items;
    private int index;
    private boolean canRemove;

    public SetIterator(List items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        canRemove = true;
        return items.get(index++);
    }

    @Override
    public void remove() {
        // remove() is allowed once per next(); a second call, or a call before any next(), throws.
        if (!canRemove) {
            throw new IllegalStateException();
        }
        // Decrementing first points index at the element just returned; after removing the item at
        // 2, the next call returns whatever shifted into 2.
        items.remove(--index);
        canRemove = false;
    }
}
