package app.delegate;

import app.collection.SetIterator;
import app.locale.Locales;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public abstract class UiDelegate {
    /** WeakReferences to the live delegates; its iterator is a SetIterator. */
    public static final Set activeDelegates = new AbstractSet() {
        private final ArrayList items = new ArrayList();

        @Override
        public Iterator iterator() {
            return new SetIterator(items);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public boolean add(Object element) {
            if (contains(element)) {
                return false;
            }
            return items.add(element);
        }
    };

    /** The app locales kept before API 33; null until set. */
    public static Locales storedLocales;

    /** Set once the stored app locales have been synced to the platform. */
    public static volatile boolean localesSynced;
}
