/*
 * Holds one shared Gson with default settings; the constructor throws, so the class cannot be
 * instantiated.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

public class GsonHolder {

    private static final Gson gson = new Gson();

    private GsonHolder() {
        throw new AssertionError();
    }

    public static Gson getGson() {
        return gson;
    }
}
