// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib;

/** Raised when a model, animation or metadata file is missing or cannot be used. */
public class GeckoLibException extends RuntimeException {
    public GeckoLibException(String message) {
        super(message);
    }

    public GeckoLibException(String id, String message) {
        super(id + ": " + message);
    }

    public GeckoLibException(String message, Throwable cause) {
        super(message, cause);
    }
}
