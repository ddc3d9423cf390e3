package net.selvotro.feather;

/**
 * How the running client was built and launched.
 */
public final class LaunchEnvironment {
    private LaunchEnvironment() {
    }

    /**
     * The release channels, and IDE for a run from a development checkout.
     */
    public enum LaunchType {
        RELEASE,
        BETA,
        DEVELOPMENT,
        IDE;

        /** The lower-case name reported as the build channel, e.g. "beta". */
        public String getToken() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
