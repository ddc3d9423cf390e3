/*
 * Static SHA-1 helpers that return lowercase hex strings for files and text, or an int for a long.
 */
package net.selvotro.feather;

import com.google.common.hash.Hashing;
import com.google.common.io.MoreFiles;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class Sha1Util {

    private Sha1Util() {
        throw new AssertionError();
    }

    public static String hashFile(@NotNull Path path) throws IOException {
        return MoreFiles.asByteSource(path).hash(Hashing.sha1()).toString();
    }

    public static String hash(@NotNull CharSequence input) {
        // Hashes the UTF-16 chars directly, with no charset encoding.
        return Hashing.sha1().hashUnencodedChars(input).toString();
    }

    public static int hashLong(long input) {
        // Returns the first four bytes of the digest as an int.
        return Hashing.sha1().hashLong(input).asInt();
    }

}
