package net.selvotro.feather;

import java.nio.file.Path;

public class PathUtils {
    private PathUtils() {
        throw new java.lang.AssertionError();
    }

    /**
     * Resolves a child path against a base directory, returning null if the result
     * escapes the base directory or equals it.
     */
    public static Path resolveInside(Path base, String child) {
        // Normalizing first collapses "..", so "../x" cannot pass. startsWith compares whole path
        // components, so "/data2" is not inside "/data".
        final Path childPath = base.resolve(child).toAbsolutePath().normalize();
        final Path baseAbsPath = base.toAbsolutePath().normalize();

        if (!childPath.startsWith(baseAbsPath) || childPath.equals(baseAbsPath)) {
            return null;
        }

        return childPath;
    }
}
