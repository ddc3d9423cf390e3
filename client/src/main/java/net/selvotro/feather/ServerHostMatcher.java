package net.selvotro.feather;

/**
 * String matcher for server-provider hosts.
 */
public final class ServerHostMatcher {

    private static final String WILDCARD_PREFIX = "*.";

    // Wildcard patterns of known server-hosting zones.
    private static final String[] KNOWN_SERVER_HOSTS = {
            "*.aternos.me",
            "*.exaroton.me"
    };

    private ServerHostMatcher() {
    }

    /** Whether the hostname belongs to a known server provider. */
    public static boolean matchesKnownHost(String hostname) {
        // Returns true on the first matching pattern and false when none match.
        for (String pattern : KNOWN_SERVER_HOSTS) {
            if (matchesPattern(hostname, pattern)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares a hostname against a domain pattern; a leading {@value #WILDCARD_PREFIX} matches any
     * subdomain and also the bare domain.
     */
    public static boolean matchesPattern(String hostname, String pattern) {
        // A pattern without the prefix needs an exact match.
        if (!pattern.startsWith(WILDCARD_PREFIX)) {
            return pattern.equals(hostname);
        }

        String zone = pattern.substring(WILDCARD_PREFIX.length());

        // The dot before zone keeps look-alikes out: for "*.b.c", both "b.c" and "a.b.c" match but
        // "ab.c" does not. Comparison is case-sensitive.
        return hostname.equals(zone) || hostname.endsWith("." + zone);
    }
}
