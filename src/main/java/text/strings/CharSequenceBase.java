package text.strings;

/**
 * Empty base of the string helper facades.
 */
public abstract class CharSequenceBase {
}
