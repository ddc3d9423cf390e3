package wish.client.social;

/**
 * Start-up hook of the Wish social features. The social screen itself is opened through
 * WishNavigation.openSocial; this only records, once per session, that the social side is ready.
 */
public final class WishSocialBridge {

    private static volatile boolean initialized;

    private WishSocialBridge() {}

    /**
     * Runs its work at most once; later calls do nothing.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        System.out.println("[WishSocialBridge] Social bridge initialized.");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
