/*
 * A HashMap from String keys to Gson JsonElement values, adding no behavior of its own.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.util.HashMap;

public class JsonMap extends HashMap<String, JsonElement> {
}
