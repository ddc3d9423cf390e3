/*
 * Immutable message that pairs a screenshot file name with a boolean flag and reports
 * UPDATE_FAVORITE_SCREENSHOT as its action; Gson writes the fields under the keys filename and
 * value.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class FavoriteScreenshotPayload implements ActionProvider {
    @SerializedName("filename")
    private final String filename;

    @SerializedName("value")
    private final boolean value;

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_FAVORITE_SCREENSHOT;
    }

    public FavoriteScreenshotPayload(String filename, boolean value) {
        this.filename = filename;
        this.value = value;
    }

    public String getFilename() {
        return this.filename;
    }

    public boolean val() {
        return this.value;
    }
}
