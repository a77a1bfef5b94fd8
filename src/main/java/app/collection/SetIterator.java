package app.collection;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Index-based iterator over the elements of a list-backed set. */
public final class SetIterator implements Iterator {
    private final List items;
    private int index;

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
        return items.get(index++);
    }

}
