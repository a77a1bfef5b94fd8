package internal;

/**
 * Null checks that throw NullPointerException naming what was null.
 */
public abstract class Intrinsics {
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("Required value was null.");
        }
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
