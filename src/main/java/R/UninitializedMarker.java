package R;

/**
 * The value SafeLazy holds until it has computed its own.
 */
public enum UninitializedMarker {
    UNINITIALIZED
}
