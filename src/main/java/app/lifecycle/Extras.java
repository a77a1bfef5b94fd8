package app.lifecycle;

import java.util.LinkedHashMap;

/**
 * Keyed extras handed to a view-model initializer, in insertion order.
 */
public abstract class Extras {
    public final LinkedHashMap map = new LinkedHashMap();
}
