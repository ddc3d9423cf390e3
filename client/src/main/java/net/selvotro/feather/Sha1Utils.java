/*
 * Computes SHA-1 digests with Guava and returns them as lowercase hexadecimal strings.
 */
package net.selvotro.feather;

import com.google.common.hash.Hashing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class Sha1Utils {

    private Sha1Utils() {
        throw new AssertionError();
    }

    @SneakyThrows
    public static String sha1OfFile(@NotNull Path path) throws IOException {
        // The whole file is read into memory before hashing.
        byte[] bytes = Files.readAllBytes(path);

        return Hashing
                .sha1()
                .hashBytes(bytes)
                .toString();
    }

    public static String sha1Of(@NotNull CharSequence charSequence) {
        // hashUnencodedChars hashes each char as two bytes without applying a charset, so the
        // digest generally differs from one taken over the text's UTF-8 bytes.
        return Hashing
                .sha1()
                .hashUnencodedChars(charSequence)
                .toString();
    }
}
