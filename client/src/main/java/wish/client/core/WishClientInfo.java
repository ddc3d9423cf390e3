package wish.client.core;

/**
 * Name and version of Wish Client.
 */
public final class WishClientInfo {

    public static final String NAME = "Wish Client";
    public static final String VERSION = "1.0.0-RELEASE";

    private WishClientInfo() {}

    public static String getFullVersionString() {
        return NAME + " v" + VERSION;
    }
}
