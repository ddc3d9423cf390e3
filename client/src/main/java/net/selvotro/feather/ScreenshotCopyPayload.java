package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * This call type copies a screenshot.
 */
public class ScreenshotCopyPayload implements ActionProvider {
    /**
     * Gson reads and writes this field under the JSON key "filename".
     */
    @SerializedName("filename")
    private final String filename;

    public ScreenshotCopyPayload(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // A fixed type, so every instance is handled as COPY_SCREENSHOT.
        return MessageType.COPY_SCREENSHOT;
    }
}
