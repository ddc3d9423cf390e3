/*
 * Static helper that resolves a child path strictly inside a root directory.
 */
package net.selvotro.feather;

import java.nio.file.Path;

public class PathUtils {

    private PathUtils() { throw new AssertionError(); }

    public static Path resolveInside(Path root, String child) {
        Path resolved = root.resolve(child).normalize().toAbsolutePath();
        Path absoluteRoot = root.toAbsolutePath().normalize();
        // Returns null both for escapes like "../x" and for children such as "." that normalize
        // back to the root itself.
        if (!resolved.startsWith(absoluteRoot) || resolved.equals(absoluteRoot)) {
            return null;
        }
        return resolved;
    }

}
