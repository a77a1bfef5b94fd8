package base;

/**
 * Empty base of the collection helper facades.
 */
public abstract class CollectionBase {
}
