/*
 * Copies elements startIndex up to, but not including, endIndex of one object array into another
 * at the given offset, via System.arraycopy, which throws when a bound falls outside either array.
 */
package util.collections;

import base.CollectionBase;
import internal.Intrinsics;

public abstract class ArrayOps extends CollectionBase {
    public static final void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
