/*
 * Resolves a name under a base directory and returns the normalized absolute path only when it
 * lies strictly inside that directory, otherwise null.
 */
package net.selvotro.feather;

import java.nio.file.Path;

public class PathUtils {

    private PathUtils() {
        throw new AssertionError();
    }

    public static Path resolveWithin(Path path, String trusted) {
        Path resolved = path.resolve(trusted).toAbsolutePath().normalize();
        Path approved = path.toAbsolutePath().normalize();
        if (resolved.startsWith(approved) && !resolved.equals(approved)) {
            return resolved;
        }
        return null;
    }
}
