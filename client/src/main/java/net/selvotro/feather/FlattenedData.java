/*
 * Holds a string-keyed map of arbitrary values that Gson reads from and writes to the JSON
 * property "flatten".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FlattenedData {

    @SerializedName("flatten")
    private final Map<String, Object> flatten;

    public FlattenedData(Map<String, Object> flatten) {
        this.flatten = flatten;
    }

    public Map<String, Object> getFlatten() {
        return flatten;
    }

}
