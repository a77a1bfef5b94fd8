/*
 * Builds a map from a list of Pair objects, choosing the representation by size. An empty list
 * gives the shared EmptyMap, one pair gives an immutable singleton map, and more give a
 * LinkedHashMap presized with capacityFor that keeps insertion order.
 */
package util.collections;

import base.CollectionBase;
import R.Pair;
import internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapBuilders extends CollectionBase {
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            // Sized so the expected entries fit under the default 0.75 load factor without
            // rehashing; for example, 12 gives 12/0.75 + 1 = 17.
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static Map toMap(ArrayList pairs) {
        Map map = EmptyMap.INSTANCE;
        int size = pairs.size();
        if (size != 0) {
            if (size != 1) {
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacityFor(pairs.size()));
                putPairs(pairs, linkedHashMap);
                return linkedHashMap;
            }
            Pair pair = (Pair) pairs.get(0);
            Intrinsics.checkNotNullParameter(pair, "pair");
            Map singletonMap = Collections.singletonMap(pair.first, pair.second);
            Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
            return singletonMap;
        }
        return map;
    }

    public static final void putPairs(ArrayList pairs, LinkedHashMap map) {
        for (Object item : pairs) {
            Pair pair = (Pair) item;
            // A repeated key keeps its first position but takes the later value.
            map.put(pair.first, pair.second);
        }
    }
}
