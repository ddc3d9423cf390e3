/*
 * Immutable request body naming one screenshot file together with a favorite flag, serialized by
 * Gson under "filename" and "value" and reported as UPDATE_FAVORITE_SCREENSHOT.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ScreenshotFavoritePayload implements ActionProvider {
    @SerializedName("filename")
    private final String filename;

    @SerializedName("value")
    private final boolean value;

    public ScreenshotFavoritePayload(String filename, boolean value) {
        this.filename = filename;
        this.value = value;
    }

    public String getFilename() {
        return this.filename;
    }

    public boolean getValue() {
        return this.value;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_FAVORITE_SCREENSHOT;
    }
}
