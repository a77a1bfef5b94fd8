package app.background;

/**
 * An entry of AssetFileLoader.entries (the type only).
 */
public final class LoaderEntry {
}
