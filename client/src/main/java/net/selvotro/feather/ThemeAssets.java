package net.selvotro.feather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Locates the theme directory from system properties and reads theme files from it.
 *
 * <p>Security boundaries.  Theme file paths are untrusted and must meet these constraints:
 * <ul>
 *   <li>Drop null byte path
 *   <li>Use resolve path against lexical theme root and canonical theme root
 *   <li>Use {@code toRealPath} confirm the actual file location before read
 * </ul>
 *
 * <p>Non-regular files, null byte paths and paths outside the theme root resolve to {@code null}.
 */
public final class ThemeAssets {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ThemeAssetFiles");

    /** Path of the theme file; its directory is used as the theme directory. */
    public static final String launchFileProperty = "wish.uitheme.file";
    /** Explicit theme directory; takes precedence over {@link #launchFileProperty}. */
    public static final String assetsProperty = "wish.uitheme.assets";

    private static final String syncDirectoryName = "game-sync";

    private ThemeAssets() {}

    /** A theme root as both its lexical and its real path. */
    public static final class ThemeDirectory {
        final Path lexicalPath;
        final Path realPath;

        ThemeDirectory(Path lexical, Path real) {
            lexicalPath = lexical;
            realPath = real;
        }
    }

    /**
     * The assets property wins whenever it is set, even if fromPath then returns null; the launch
     * file property is not tried as a fallback.
     */
    public static @Nullable ThemeDirectory fromSystemProperties() {
        String explicit = System.getProperty(assetsProperty);
        if (explicit != null) {
            return fromPath(explicit);
        }

        String launchFile = System.getProperty(launchFileProperty);
        if (launchFile == null) return null;

        try {
            // Normalizing before getParent makes a path like /t/x/../theme.json yield /t. A launch
            // file at the file-system root has no parent and returns null.
            Path directory = Paths.get(launchFile).toAbsolutePath().normalize().getParent();
            if (directory == null) return null;
            Path name = directory.getFileName();
            Path parent = directory.getParent();
            // A launch file directly inside a directory named game-sync uses that directory's
            // parent, so /a/themes/game-sync/theme.json selects /a/themes. A game-sync directory
            // with no parent stays as it is.
            boolean inSyncDirectory = name != null && parent != null
                && name.toString().equals(syncDirectoryName);
            return fromPath((inSyncDirectory ? parent : directory).toString());
        } catch (InvalidPathException exception) {
            logger.warn("{} is not a path; theme files are not read", launchFileProperty);
            return null;
        }
    }

    /**
     * Opens a theme directory from one explicit path. A missing or inaccessible path, or one
     * that is not a directory, fails closed.
     */
    public static @Nullable ThemeDirectory fromPath(String path) {
        try {
            Path lexical = Paths.get(path).toAbsolutePath().normalize();
            Path real = lexical.toRealPath();
            return Files.isDirectory(real) ? new ThemeDirectory(lexical, real) : null;
        } catch (IOException | InvalidPathException | SecurityException exception) {
            logger.warn(
                "The theme directory can't be opened ({}); theme files are not read", exception.getClass().getSimpleName()
            );
            return null;
        }
    }

    /**
     * Resolve a theme path and check length limit, path lexical result, symbolic link collapse result.
     * A symbolic link is rejected if the final target is outside of the theme directory.
     */
    static @Nullable Path resolveThemePath(@Nullable ThemeDirectory root, @Nullable String rawPath) {
        // Empty paths, paths over 1024 chars and paths containing a NUL char return null before
        // Paths.get is called.
        if (root == null || rawPath == null || rawPath.isEmpty() || rawPath.length() > 1024
            || rawPath.indexOf(0) >= 0) {
            return null;
        }

        try {
            Path path = Paths.get(rawPath);
            Path normalized = path.normalize();
            // Do not let the asset leave the selected theme directory.
            if (!path.isAbsolute()
                || !(normalized.startsWith(root.lexicalPath) || normalized.startsWith(root.realPath))) {
                return null;
            }

            // The resolved real path must still lie under the real root and be a regular file.
            Path real = path.toRealPath();
            if (!real.startsWith(root.realPath)
                || !Files.isRegularFile(real, LinkOption.NOFOLLOW_LINKS)) {
                return null;
            }
            return real;
        } catch (IOException | InvalidPathException | SecurityException exception) {
            return null;
        }
    }

    /** Read one file with a fixed byte limit. Empty, missing and large files return {@code null}. */
    static byte @Nullable [] readCapped(Path file, long maxBytes) {
        try {
            long size = Files.size(file);
            // A reported size of zero returns null without opening the file.
            if (size <= 0 || size > maxBytes) return null;
            var bytes = new ByteArrayOutputStream((int) size);
            byte[] buffer = new byte[64 * 1024];
            try (InputStream stream = Files.newInputStream(file)) {
                int read;
                // The buffer is never empty, so read returns -1 at end of stream rather than 0.
                while ((read = stream.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                    // Recheck written byte count if file size expands during file read.
                    if (bytes.size() > maxBytes) return null;
                }
            }
            // A file that became empty while it was read still returns null.
            return bytes.size() == 0 ? null : bytes.toByteArray();
        } catch (IOException | SecurityException exception) {
            return null;
        }
    }

    /**
     * Calculate SHA-256 hash value of given bytes as lowercase hex.
     */
    public static String sha256Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            var hex = new StringBuilder(digest.length * 2);
            for (byte part : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xF drops sign
                // extension, so byte -85 (0xAB) becomes "ab". The result is always 64 chars.
                hex.append(Character.forDigit((part >> 4) & 0xF, 16))
                    .append(Character.forDigit(part & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException impossible) {
            // SHA-256 is a built-in Java digest.
            throw new IllegalStateException("Every JVM has SHA-256", impossible);
        }
    }

    /** Validate byte authenticity. A missing or malformed hash fails closed. */
    static boolean matchesSha256(byte[] bytes, @Nullable String expectedSha256) {
        // Wrong lengths fail before any hashing. Only the expected value is lower-cased, which
        // matches the always lower-case output of sha256Hex.
        return expectedSha256 != null && expectedSha256.length() == 64
            && sha256Hex(bytes).equals(expectedSha256.toLowerCase(Locale.ROOT));
    }

    /**
     * Create a file URI with parentheses, commas and apostrophes percent-encoded.
     */
    static String toSafeUri(Path real) {
        // URI encoding leaves these four chars literal, so they are replaced by hand. For example,
        // "a (1).png" ends as "a%20%281%29.png".
        return real.toUri().toASCIIString()
            .replace("(", "%28")
            .replace(")", "%29")
            .replace(",", "%2C")
            .replace("'", "%27");
    }

}
