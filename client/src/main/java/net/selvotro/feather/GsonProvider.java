/*
 * Holds one shared Gson instance; the private constructor throws so the class cannot be
 * instantiated.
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
