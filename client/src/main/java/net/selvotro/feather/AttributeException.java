package net.selvotro.feather;

/**
 * A markup attribute or style value that can't be applied: an unknown property, a malformed value
 * or a selector the style compiler does not support. Unchecked; the compilers catch it and turn
 * its message into a diagnostic.
 */
public class AttributeException extends RuntimeException {
    public AttributeException(String message) {
        super(message);
    }
}
