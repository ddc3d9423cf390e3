/*
 * HashMap from string keys to Gson JsonElement values; it adds no behaviour of its own.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.util.HashMap;

public class JsonObjectMap extends HashMap<String, JsonElement> {
}
