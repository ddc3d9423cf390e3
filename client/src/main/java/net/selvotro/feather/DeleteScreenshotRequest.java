/*
 * Message payload that asks for a screenshot to be deleted by file name; Gson writes the name
 * under the key filename, and getAction tags the message as DELETE_SCREENSHOT.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteScreenshotRequest implements ActionProvider {

    @SerializedName("filename")
    private final String filename;

    public DeleteScreenshotRequest(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.DELETE_SCREENSHOT;
    }
}
