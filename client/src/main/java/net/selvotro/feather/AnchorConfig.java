/*
 * Gson fills the map from the "anchors" key; without that key it stays null despite @NotNull.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AnchorConfig {

    @SerializedName("anchors")
    @NotNull
    private Map<String, String> anchors;

    @NotNull
    public Map<String, String> getAnchors() {
        return this.anchors;
    }
}
