/*
 * Action of type DELETE_SCREENSHOT that carries the screenshot's file name, which Gson writes
 * under the key "filename".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteScreenshotMessage implements ActionProvider {

    @SerializedName("filename")
    private final String filename;

    public DeleteScreenshotMessage(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.DELETE_SCREENSHOT;
    }
}
