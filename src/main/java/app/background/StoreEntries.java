package app.background;

public abstract class StoreEntries {
    /**
     * Releases one stored entry: an AutoCloseable is closed; anything else holds nothing to free.
     */
    public static void release(Object entry) {
        if (entry instanceof AutoCloseable) {
            try {
                ((AutoCloseable) entry).close();
            } catch (Exception e) {
                throw new IllegalStateException("Could not release " + entry, e);
            }
        }
    }
}
