/*
 * Shares one Gson instance across callers; the constructor throws, so the class only offers its
 * static getter.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

public class GsonProvider {

  private static final Gson GSON = new Gson();

  private GsonProvider() {
    throw new AssertionError();
  }

  public static Gson getGson() {
    return GSON;
  }

}
