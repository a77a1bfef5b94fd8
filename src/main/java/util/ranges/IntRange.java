package util.ranges;

/**
 * start..end by step; the last value is adjusted as IntProgression does.
 */
public final class IntRange extends IntProgression {
    public IntRange(int start, int end, int step) {
        super(start, end, step);
    }
}
