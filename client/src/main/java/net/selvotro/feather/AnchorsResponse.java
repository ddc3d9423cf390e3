/*
 * Holds the "anchors" JSON object as a map from string to string. The class has no setter or
 * constructor that assigns the field.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AnchorsResponse {

    @SerializedName("anchors")
    @NotNull
    private Map<String, String> anchors;

    @NotNull
    public Map<String, String> getAnchors() {
        return anchors;
    }

}
