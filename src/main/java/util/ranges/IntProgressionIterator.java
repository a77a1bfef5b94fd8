package util.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates first..last by step; last must be reachable from first by whole steps, as
 * IntProgression makes it. An empty progression gives no values.
 */
public final class IntProgressionIterator implements Iterator {
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.next = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Object next() {
        int value = next;
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }
}
