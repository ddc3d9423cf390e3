/*
 * A Gson payload that holds one filename under the JSON key "filename" and offers it as an action
 * provider.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class FileInfo implements ActionProvider {

    @SerializedName("filename")
    private final String filename;

    public FileInfo(String filename) {
        this.filename = filename;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return null;
    }

    public String getFilename() {
        return this.filename;
    }
}
