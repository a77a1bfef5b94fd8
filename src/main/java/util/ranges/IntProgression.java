/*
 * Describes an arithmetic sequence of ints by first, last and step, and hands iteration to an
 * IntProgressionIterator built from those three fields. The constructor rejects a zero or
 * Int.MIN_VALUE step. It pulls the end back to the last value actually reachable from the start.
 */
package util.ranges;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Move the end back so that it is reachable from the start by whole steps
        if (step > 0) {
            if (start < end) {
                // Java's % can be negative, so each remainder is shifted into 0..step-1. Example:
                // start 0, end 10, step 3 gives remainders 1 and 0, difference 1, and last 9.
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int difference = (endMod - startMod) % step;
                if (difference < 0) {
                    difference += step;
                }
                end -= difference;
            }
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else {
            if (start > end) {
                // Mirror case: start 10, end 0, step -4 gives remainders 2 and 0, difference 2, so
                // last is 2 and the values are 10, 6, 2.
                int absStep = -step;
                int startMod = start % absStep;
                if (startMod < 0) {
                    startMod += absStep;
                }
                int endMod = end % absStep;
                if (endMod < 0) {
                    endMod += absStep;
                }
                int difference = (startMod - endMod) % absStep;
                if (difference < 0) {
                    difference += absStep;
                }
                end += difference;
            }
        }
        this.last = end;
        this.step = step;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
