package net.selvotro.feather;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import net.selvotro.fcef.CefFrame;

import org.jetbrains.annotations.Nullable;

/**
 * Decision logic for CEF navigation and URL handling.
 */
public final class UrlNavigationPolicy {

    /** The navigation is allowed. */
    public static final int NAVIGATION_ALLOW = 0;

    /** The navigation is blocked. */
    public static final int NAVIGATION_BLOCK = 1;

    /** The frame has no parent frame. */
    public static final int NAVIGATION_NO_PARENT_FRAME = 2;

    /**
     * An http(s) frame whose parent is the top frame, where the URL host equals that frame's name,
     * compared case-insensitively.
     */
    public static final int NAVIGATION_TOP_LEVEL_HOST = 3;

    /** A {@code dawn://disconnect} navigation. */
    public static final int NAVIGATION_DISCONNECT = 4;

    /** A main-frame navigation to an http(s) URL on another host than the landing page. */
    public static final int NAVIGATION_LANDING_PAGE_EXIT = 5;

    /** Prefix shared by every dawn URL. */
    private static final String DAWN_SCHEME_PREFIX = "dawn://";

    /**
     * The disconnect signal. Compared case-insensitively and by prefix, so a trailing query
     * or fragment still matches.
     */
    public static final String DISCONNECT_URL = DAWN_SCHEME_PREFIX + "disconnect";

    /**
     * Static-only holder. The AssertionError stops instantiation even through reflection.
     */
    private UrlNavigationPolicy() {
        throw new AssertionError();
    }

    /**
     * Classifies a frame navigation by the URL's scheme and the frame hierarchy.
     */
    public static int classifyFrameNavigation(String url, @Nullable CefFrame frame) {
        URI uri;

        try {
            uri = new URI(url);
        } catch (URISyntaxException uriSyntaxException) {
            // A URL that cannot be parsed is blocked, not allowed.
            return NAVIGATION_BLOCK;
        }

        // A relative URL has no scheme. Mapping it to the empty string sends it to the default
        // branch, so it is blocked.
        final String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        return switch (scheme) {
            case "http", "https" -> {
                // Without a frame there is no hierarchy to check, so http(s) is allowed.
                if (frame == null) {
                    yield NAVIGATION_ALLOW;
                } else {
                    CefFrame frameParent = frame.getParent();
                    // A frame with no parent is reported before the host check runs.
                    if (frameParent == null) yield NAVIGATION_NO_PARENT_FRAME;
                    if (frameParent.getParent() == null && uri.getHost() != null &&
                        uri.getHost().equalsIgnoreCase(frame.getName()))
                        yield NAVIGATION_TOP_LEVEL_HOST;

                    yield NAVIGATION_ALLOW;
                }
            }
            // These schemes are allowed regardless of the frame hierarchy.
            case "data", "ws", "wss" -> NAVIGATION_ALLOW;
            default -> NAVIGATION_BLOCK;
        };
    }

    /**
     * Classifies a navigation, deciding whether the load may proceed or must be intercepted.
     */
    public static int classifyNavigation(
        String url,
        boolean isNavigation,
        boolean mainFrame,
        @Nullable String landingPageUrl
    ) {
        // Loads that are not navigations always pass. Only navigations are classified further.
        if (!isNavigation) {
            return NAVIGATION_ALLOW;
        }

        final var lowerCaseUrl = url.toLowerCase(Locale.ROOT);

        // dawn:// URLs never load: disconnect is reported as a signal, anything else is blocked.
        if (lowerCaseUrl.startsWith(DAWN_SCHEME_PREFIX)) {
            return lowerCaseUrl.startsWith(DISCONNECT_URL) ? NAVIGATION_DISCONNECT : NAVIGATION_BLOCK;
        }

        // A main-frame navigation that leaves the landing page.
        if (mainFrame && isExternalNavigation(lowerCaseUrl, landingPageUrl)) {
            return NAVIGATION_LANDING_PAGE_EXIT;
        }

        return NAVIGATION_ALLOW;
    }

    /**
     * Whether the URL is an http or https URL.
     */
    public static boolean isHttpUrl(String url) {
        final var lowerCaseUrl = url.toLowerCase(Locale.ROOT);
        return lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://");
    }

    /**
     * True when {@code lowerCaseUrl} is an http(s) URL and either no landing page is known, a host
     * cannot be determined, or its host differs from the landing page's host.
     */
    private static boolean isExternalNavigation(String lowerCaseUrl, @Nullable String landingPageUrl) {
        if (!isHttpUrl(lowerCaseUrl)) {
            return false;
        }
        // With no landing page known, every http(s) main-frame navigation counts as leaving it.
        if (landingPageUrl == null) {
            return true;
        }

        final String pageHost = hostOf(landingPageUrl.toLowerCase(Locale.ROOT));
        final String host = hostOf(lowerCaseUrl);
        return pageHost == null || host == null || !pageHost.equals(host);
    }

    /**
     * The host of {@code url} with a leading {@code www.} stripped, or {@code null} when the URL
     * has no host or cannot be parsed.
     */
    private static @Nullable String hostOf(String url) {
        try {
            String host = new URI(url).getHost();
            if (host == null) {
                return null;
            }
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
