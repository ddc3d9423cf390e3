/*
 * Carries the DownloadFile list, serialized by Gson as "files", for a message tagged
 * DOWNLOAD_SHADER_PACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DownloadShaderPackPacket implements ActionProvider {

    @SerializedName("files")
    private final List<DownloadFile> files;

    /**
     * The list is kept as passed, without copying or null checks.
     */
    public DownloadShaderPackPacket(List<DownloadFile> files) {
        this.files = files;
    }

    public List<DownloadFile> getFiles() {
        return files;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DOWNLOAD_SHADER_PACK;
    }
}
