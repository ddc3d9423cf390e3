/*
 * Looks up a stored hash for an image file by its absolute path in a static map, returning the
 * string "ERROR" when no entry exists.
 */
package net.selvotro.feather;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageHashCache {

  private static final Map<String, String> CACHE = new HashMap<>();

  public static String getCachedHash(File image) {
    String absolutePath = image.getAbsolutePath();

    String cached = CACHE.get(absolutePath);

    if(cached != null) {
      return cached;
    }

    return "ERROR";
  }

}
