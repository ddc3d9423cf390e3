package gg.telvavio.profiling.agent.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The client's packages (scope roots) in which the agent looks for classes to profile. Class names
 * are internal names, e.g. "net/selvotro/feather/Foo"; a mixin class is one in a "mixin" package
 * below a root. The roots come from -Ddawn.profiling.roots (comma-separated packages) and a loaded
 * curation replaces them.
 */
public final class FeatherScope {

    private static volatile List<String> roots =
            toRoots(Arrays.asList(System.getProperty("dawn.profiling.roots", "net.selvotro.feather,wish.client").split(",")));

    private FeatherScope() {}

    /**
     * Replaces the scope roots; packages may be written with '.' or '/'.
     */
    public static void configure(final List<String> packages) {
        roots = toRoots(packages);
    }

    public static boolean isFeatherClass(final String className) {
        for (final String root : roots) {
            if (className.startsWith(root)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMixinClass(final String className) {
        for (final String root : roots) {
            if (className.startsWith(root) && className.indexOf("/mixin/", root.length() - 1) != -1) {
                return true;
            }
        }
        return false;
    }

    // Each root ends with '/', so "net/selvotro/feather" does not match "net/selvotro/feathers/X".
    private static List<String> toRoots(final List<String> packages) {
        final List<String> result = new ArrayList<>();
        for (final String name : packages) {
            final String root = name.trim().replace('.', '/');
            if (!root.isEmpty()) {
                result.add(root.endsWith("/") ? root : root + "/");
            }
        }
        return result;
    }

}
