/*
 * Computes SHA-1 digests with Guava and returns them as lowercase hex strings.
 */
package net.selvotro.feather;

import com.google.common.hash.Hashing;

import java.nio.file.Files;
import java.nio.file.Path;

import lombok.Lombok;

import org.jetbrains.annotations.NotNull;

public class HashUtil {

  private HashUtil() {
    throw new AssertionError();
  }

  public static String hashFile(@NotNull Path path) {
    try {
      // Reads the whole file into memory; any failure, including the checked IOException, is
      // rethrown unchecked through Lombok.sneakyThrow.
      byte[] bytes = Files.readAllBytes(path);
      return Hashing.sha1().hashBytes(bytes).toString();
    } catch (Throwable th) {
      throw Lombok.sneakyThrow(th);
    }
  }

  public static String hashString(@NotNull CharSequence value) {
    // Hashes the raw UTF-16 chars directly, with no charset encoding step.
    return Hashing.sha1().hashUnencodedChars(value).toString();
  }

}
